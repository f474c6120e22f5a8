/*
 * Shows three tabbed child fragments, one per string resource in catalogTitlesId, in a ViewPager
 * with a TabPageIndicator. While started, it also puts publish and add-attention buttons on the
 * host activity's toolbar. onCreateView builds the view once and caches it in convertView: init
 * makes one Catalog per title, then initFragment either restores each child from the saved Bundle
 * by the catalog's name or creates a new GroupItemFragment for it. onSaveInstanceState stores the
 * children under those same names, so catalogList and groupItemList must stay index-aligned.
 * Clicks on the toolbar and on the publish popup's buttons all come back to onClick.
 */
package com.dm.liuliu.module.dynamic.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.adapter.CatalogPagerAdapter;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.dynamic.activity.AddAttentionActivity;
import com.dm.liuliu.module.dynamic.activity.DynamicPublishActivity;
import com.mitalia.commonutils.utils.Log;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态（朋友，俱乐部）模块的主界面
 */
@SuppressLint("InflateParams")
public class GroupRootFragment extends CustomBaseFragment implements View.OnClickListener {
    /**
     * Request code passed to the activity's startActivityForResult, so the result of the
     * image/video publish screen arrives in the host activity's onActivityResult.
     */
    public static final int REQUEST_PUBLISH_DATA = 311;

    /**
     * Parallel to groupItemList: entry i names the child at index i, and that name is the Bundle
     * key used to save and restore it.
     */
    private List<Catalog> catalogList;
    private List<Fragment> groupItemList;// 几个界面
    private CatalogPagerAdapter catalogPagerAdapter;
    private ViewPager catalogViewPager;
    private TabPageIndicator indicator;

    // toolbar
    private Toolbar toolbar;
    private TextView toolbarTitile;
    private ImageView toolbarDynamicPublish;// 发布按钮
    private View toolbarAddUser;

    private View convertView;
    /**
     * Tab titles in display order; initCatalog turns each index into the Catalog tid, so the tabs
     * get tids "0", "1" and "2".
     */
    private int[] catalogTitlesId = {R.string.tab_title_dynamic, R.string.tab_title_friend, R.string.tab_title_club};

    public static GroupRootFragment newInstance() {
        GroupRootFragment f = new GroupRootFragment();
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存页面数据,避免重叠
        for (int i = 0; i < groupItemList.size(); i++) {
            Fragment f = groupItemList.get(i);
            // Each child is stored under its catalog's display name, the key initFragment reads
            // back, so two tabs with equal names would overwrite each other in the Bundle.
            getFragmentManager().putFragment(outState, catalogList.get(i).getName(), f);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflation and child setup run only on the first call; later calls reuse convertView, so
        // savedInstanceState is only read on that first call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_group_root, container, false);
            init();
            initView();
            initFragment(savedInstanceState);
        }
        // A reused view may still be attached to the container from an earlier call, and adding a
        // view that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) parent.removeView(convertView);
        return convertView;
    }

    public void init() {
        catalogList = new ArrayList<>();
        groupItemList = new ArrayList<>();
        // 固定了每个tab对应的数据，所以以下的方法在请求数据流程中可以省略。
        initCatalog();
    }

    private void initCatalog() {
        for (int i = 0; i < catalogTitlesId.length; i++) {
            Catalog catalog = new Catalog();
            // The tid is the index as a string, e.g. "1" for the second tab; the remark is a copy
            // of the name.
            catalog.setTid("" + i);
            catalog.setName(getString(catalogTitlesId[i]));
            catalog.setRemark(catalog.getName());
            catalogList.add(catalog);
        }
    }

    /**
     *  更新数据
     */
    public void requestCatalog() {
    }

    public void initView() {
    }

    private void initFragment(Bundle savedInstanceState) {
        for (int i = 0; i < catalogList.size(); i++) {
            Fragment fragment = null;
            Catalog catalog = catalogList.get(i);
            // Uses the fragment the FragmentManager restored under the catalog's name; with no
            // saved state or no entry for that key, a new GroupItemFragment is built from the
            // catalog.
            if (savedInstanceState != null) fragment = getFragmentManager().getFragment(savedInstanceState, catalog.getName());
            if (fragment == null) fragment = GroupItemFragment.newInstance(catalog);
            if (null != fragment) groupItemList.add(fragment);
        }
        // The adapter pages through groupItemList in catalogList order, so tab i shows catalog i.
        catalogPagerAdapter = new CatalogPagerAdapter(getActivity().getSupportFragmentManager(), groupItemList);
        catalogViewPager = (ViewPager) convertView.findViewById(R.id.viewpager);
        // With three tabs, a limit of 3 keeps every page alive off screen, so switching tabs does
        // not rebuild them.
        catalogViewPager.setOffscreenPageLimit(3); // 确定缓存数量
        indicator = (TabPageIndicator) convertView.findViewById(R.id.indicator);
        // The adapter is set before the indicator is bound, because the indicator builds its tabs
        // from the pager's adapter.
        catalogViewPager.setAdapter(catalogPagerAdapter);
        indicator.setViewPager(catalogViewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onStart() {
        // The toolbar belongs to the activity and is shared with other screens, so its buttons are
        // set up again on every start.
        initToolbar();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Hiding the buttons on stop keeps them off the shared toolbar while another screen is
        // showing; this relies on initToolbar having already filled the two fields.
        restoreToolbar();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("GroupRootFragment onDestroy");
        restoreToolbar();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("GroupRootFragment onDetach");
        super.onDetach();
    }

    /**
     * 初始化toolbar
     */
    public void initToolbar() {
        // Looks up the activity's toolbar rather than one in this fragment's layout; this fragment
        // becomes the click listener of both buttons.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbarTitile = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarDynamicPublish = (ImageView) toolbar.findViewById(R.id.toolbar_dynamic_publish);
        toolbarTitile.setText(R.string.title_fragment_group_root);
        toolbarDynamicPublish.setVisibility(View.VISIBLE);
        toolbarDynamicPublish.setOnClickListener(this);
        toolbarAddUser = toolbar.findViewById(R.id.toolbar_add_attention);
        toolbarAddUser.setVisibility(View.VISIBLE);
        toolbarAddUser.setOnClickListener(this);
    }

    /**
     * 当切换其他fragment时，防止多个toolbar加号同时存在， 恢复toolbar原状。
     */
    public void restoreToolbar() {
        toolbarDynamicPublish.setVisibility(View.GONE);
        toolbarAddUser.setVisibility(View.GONE);
    }

    // 按钮点击触发事件
    @Override
    public void onClick(View v) {
        Intent intent;
        // One handler serves the two toolbar buttons and the four popup buttons, which register
        // this fragment as their listener when the popup is built.
        switch (v.getId()) {
            case R.id.toolbar_dynamic_publish:
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated without a parent because the view becomes a popup window's content,
                // hence the InflateParams suppression on the class.
                View popView = inflater.inflate(R.layout.window_dynamic_publish, null);
                View btnImage = popView.findViewById(R.id.pw_dynamic_publish_btn_image);
                View btnText = popView.findViewById(R.id.pw_dynamic_publish_btn_text);
                View btnCancel = popView.findViewById(R.id.pw_cancel);
                View btnVideo = popView.findViewById(R.id.pw_dynamic_publish_btn_video);

                btnImage.setOnClickListener(this);
                btnText.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                btnVideo.setOnClickListener(this);

                PopupWindowHelper.showBottomPopupWindow(getActivity(), v, popView);
                break;
            case R.id.toolbar_add_attention:
                intent = new Intent(getActivity(), AddAttentionActivity.class);
                startActivity(intent);
                break;
            case R.id.pw_cancel:
                PopupWindowHelper.dismissCurrent();
                break;
            case R.id.pw_dynamic_publish_btn_image:
            // Image and video share one path: mode 0, started for a result with
            // REQUEST_PUBLISH_DATA. Text below uses mode 1 with a plain startActivity, so no
            // result comes back for it.
            case R.id.pw_dynamic_publish_btn_video:
                // The popup is closed before the publish screen is launched.
                PopupWindowHelper.dismissCurrent();
                intent = new Intent(getActivity(), DynamicPublishActivity.class);
                intent.putExtra("keyMode", 0);
                getActivity().startActivityForResult(intent, REQUEST_PUBLISH_DATA);
                break;
            case R.id.pw_dynamic_publish_btn_text:
                PopupWindowHelper.dismissCurrent();
                intent = new Intent(getActivity(), DynamicPublishActivity.class);
                intent.putExtra("keyMode", 1);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

}
