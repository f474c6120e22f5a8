/*
 * Builds the shared filter panel for the discovery screen, with an area row and checkbox groups
 * for pay type, space type and sport type, and turns the checked boxes back into a
 * DiscoveryFilter. The filter passed to newInstance travels through the fragment arguments and is
 * read in init. initView uses its catalog type to decide which groups to build, and each builder
 * pre-checks boxes whose label the filter already holds. Each builder keeps its CheckBox objects
 * in a list that follows the screen order, so getDiscoveryFilterRequestBean can read them later.
 * The area text comes from a round trip to AreaPickerActivity and is copied into the same filter
 * object when it is read.
 */
package com.dm.liuliu.module.discovery.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.common.activity.AreaPickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 共有的条件筛选
 * 地区/收费类型/场地类型/运动类型
 */
public class DiscoveryCommonFilterFragment extends DiscoveryBaseFilterFragment implements View.OnClickListener {

    //收费类型（数组）
    private static final int[] DEFAULT_PAY_TYPES_STRING_ID = {R.string.free, R.string.paid};
    //场地类型（数组）
    private static final int[] DEFAULT_SPACE_TYPES_STRING_ID = {R.string.outdoor, R.string.indoor};
    //运动类型（数组）
    private static final int[] DEFAULT_SPORT_TYPES_STRING_ID = {R.string.ziyoushi, R.string.suhua, R.string.lunhuaqiu, R.string.shuajie, R.string.malasong};



    //Intent Request
    private static final int REQUEST_AREA = 1;

    //Fragment View
    private View convertView;

    //地区选择的控件
    private TextView areaValue;
    /**
     * The clickable area row; its click is handled in onClick by matching the
     * discovery_filter_area_layout id.
     */
    private View btnArea;

    //收费类型
    private View payTypesLayout;
    /**
     * Receives one inflated checkbox_filter_item per pay type. payTypesLayout is the section that
     * wraps it and is made visible once the group is built; the space and sport pairs below work
     * the same way.
     */
    private ViewGroup payTypesContainer;
    //场地类型
    private View spaceTypesLayout;
    private ViewGroup spaceTypesContainer;
    //运动类型
    private View sportTypesLayout;
    private ViewGroup sportTypesContainer;

    //收费类型的数据源(免费，收费)
    private List<CheckBox> paidOrNotGroup;
    //场地类型的数据源（室外，室内）
    private List<CheckBox> spaceGroup;
    //运动类型的数据源
    private List<CheckBox> sportGroup;
    //LayoutInflater
    LayoutInflater layoutInflater;
    //用于筛选的条件参数对象
    DiscoveryFilter entity;

    /**
     * The filter is stored under the "discoveryFilterData" key so init can read it back from the
     * arguments, which Android keeps when it recreates the fragment.
     */
    public static DiscoveryCommonFilterFragment newInstance(DiscoveryFilter entity){
        DiscoveryCommonFilterFragment fragment = new DiscoveryCommonFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("discoveryFilterData", entity);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in convertView, so init and initView run once per fragment
        // instance, and later calls return the same view with its checkbox state intact.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.fragment_discovery_filter, container,false);
            init();
            initView();
        }
        // A cached view may still be attached to the container from an earlier onCreateView.
        // Android refuses to add a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }



    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before initView, because it supplies entity, whose catalog type initView switches
     * on, and the empty lists that the group builders fill.
     */
    public void init(){
        entity = (DiscoveryFilter)getArguments().getSerializable("discoveryFilterData");

        paidOrNotGroup = new ArrayList<CheckBox>();
        spaceGroup = new ArrayList<CheckBox>();
        sportGroup = new ArrayList<CheckBox>();
    }

    @SuppressLint("InflateParams")
    public void initView(){
        btnArea = convertView.findViewById(R.id.discovery_filter_area_layout);
        btnArea.setOnClickListener(this);
        areaValue = (TextView) convertView.findViewById(R.id.discovery_filter_area_value);


        payTypesLayout = convertView.findViewById(R.id.discovery_filter_paytype_layout);
        spaceTypesLayout = convertView.findViewById(R.id.discovery_filter_spacetype_layout);
        sportTypesLayout = convertView.findViewById(R.id.discovery_filter_sporttype_layout);

        payTypesContainer = (ViewGroup) convertView.findViewById(R.id.discovery_filter_check_paytype_container);
        spaceTypesContainer = (ViewGroup) convertView.findViewById(R.id.discovery_filter_check_spacetype_container);
        sportTypesContainer = (ViewGroup) convertView.findViewById(R.id.discovery_filter_check_sporttype_container);
        // Created once here and shared by the three group builders.
        layoutInflater = LayoutInflater.from(getContext());

        // Types 1 and 2 show all three groups, type 3 shows pay and space only, and any other type
        // builds none. A group that is not built keeps an empty CheckBox list, which
        // getDiscoveryFilterRequestBean turns into an empty condition list.
        switch (entity.getCatalog().getType()){
            case 1:
                initPayTypeView();
                initSpaceTypeView();
                initSportTypeView();
                break;
            case 2:
                initPayTypeView();
                initSpaceTypeView();
                initSportTypeView();
                break;
            case 3:
                initPayTypeView();
                initSpaceTypeView();
                break;

            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void initPayTypeView(){
        for(int i = 0; i < DEFAULT_PAY_TYPES_STRING_ID.length; i++){
            // Inflated without a parent, hence the lint suppression, and added to the container
            // below. The CheckBox holds the resolved label text, which is also the value written
            // into the filter.
            View view = layoutInflater.inflate(R.layout.checkbox_filter_item, null);
            CheckBox cb = (CheckBox)view.findViewById(R.id.item_checkbox);
            cb.setText(DEFAULT_PAY_TYPES_STRING_ID[i]);

            // Restores an earlier choice: the box starts checked when the filter's pay-type list
            // already holds its label.
            if(entity != null && entity.getPayTypes().contains(cb.getText())){
                cb.setChecked(true);
            }

            payTypesContainer.addView(view);
            // Appending in the same order as the container keeps paidOrNotGroup in step with the
            // boxes on screen.
            paidOrNotGroup.add(cb);
        }
        payTypesLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("InflateParams")
    private void initSpaceTypeView(){
        // Same pattern as initPayTypeView, filling spaceGroup and checking each label against the
        // filter's space types.
        for(int i = 0; i < DEFAULT_SPACE_TYPES_STRING_ID.length; i++){
            View view = layoutInflater.inflate(R.layout.checkbox_filter_item, null);
            CheckBox cb = (CheckBox)view.findViewById(R.id.item_checkbox);
            cb.setText(DEFAULT_SPACE_TYPES_STRING_ID[i]);

            if(entity != null && entity.getSpaceTypes().contains(cb.getText())){
                cb.setChecked(true);
            }

            spaceTypesContainer.addView(view);
            spaceGroup.add(cb);
        }
        spaceTypesLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("InflateParams")
    private void initSportTypeView(){
        // Same pattern again for the five sport labels, filling sportGroup and checking each label
        // against the filter's sport types.
        for(int i = 0; i < DEFAULT_SPORT_TYPES_STRING_ID.length; i++){
            View view = layoutInflater.inflate(R.layout.checkbox_filter_item, null);
            CheckBox cb = (CheckBox)view.findViewById(R.id.item_checkbox);
            cb.setText(DEFAULT_SPORT_TYPES_STRING_ID[i]);

            if(entity != null && entity.getSportTypes().contains(cb.getText())){
                cb.setChecked(true);
            }

            sportTypesContainer.addView(view);
            sportGroup.add(cb);
        }
        sportTypesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the area picker with the area now shown under "siteText" so the picker can
            // start from it. The answer comes back in onActivityResult under REQUEST_AREA.
            case R.id.discovery_filter_area_layout:
                Intent intent = new Intent(getActivity(),
                        AreaPickerActivity.class);
                Bundle bunlde = new Bundle();
                bunlde.putString("siteText", areaValue.getText().toString());
                intent.putExtras(bunlde);
                startActivityForResult(intent, REQUEST_AREA);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_AREA:
                // -1 is Activity.RESULT_OK. On any other result, such as a cancelled pick, the
                // shown area is left unchanged.
                if (resultCode == -1) {
                    String areaStr = data.getExtras().getString("siteText");
                    areaValue.setText(areaStr);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * <p>获取用户所选的查询条件</p>
     * @see com.dm.liuliu.module.discovery.fragment.DiscoveryBaseFilterFragment#getDiscoveryFilterRequestBean()
     */
    @Override
    public DiscoveryFilter getDiscoveryFilterRequestBean() {

        // Relies on the group lists and areaValue created in onCreateView, so call it only after
        // the view is built. Each group is read into its own list of checked label strings.
        List<String> payTypes = new ArrayList<String>();
        List<String> spaceTypes = new ArrayList<String>();
        List<String> sportTypes = new ArrayList<String>();
        for (int i = 0; i < paidOrNotGroup.size(); i++) {
            CheckBox cb = paidOrNotGroup.get(i);
            if(cb.isChecked()){
                payTypes.add(cb.getText().toString());
            }
        }
        for (int i = 0; i < spaceGroup.size(); i++) {
            CheckBox cb = spaceGroup.get(i);
            if(cb.isChecked()){
                spaceTypes.add(cb.getText().toString());
            }
        }
        for (int i = 0; i < sportGroup.size(); i++) {
            CheckBox cb = sportGroup.get(i);
            if(cb.isChecked()){
                sportTypes.add(cb.getText().toString());
            }
        }

        //如果用户选择了全部默认为未选择
        if(payTypes.size() == paidOrNotGroup.size()){
            // Example: with both free and paid checked, payTypes has 2 entries and paidOrNotGroup
            // has 2 boxes, so the list is cleared. With only free checked, it keeps that one
            // entry.
            payTypes.clear();
        }
        if(spaceTypes.size() == spaceGroup.size()){
            spaceTypes.clear();
        }
        if(sportTypes.size() == sportGroup.size()){
            sportTypes.clear();
        }

        // The filter read from the arguments is updated in place, so repeated calls return the
        // same object. A new one is made only when none was passed in.
        if(entity == null){
            entity = new DiscoveryFilter();
        }
        entity.setPayTypes(payTypes);
        entity.setSpaceTypes(spaceTypes);
        entity.setSportTypes(sportTypes);
        // The picked area, or "" while none is picked.
        entity.setAddress(areaValue.getText().toString());
        return entity;
    }



}
