/*
 * Hosts three AttentionItemFragment tabs (nearby persons, coach, referee) in a ViewPager driven by
 * a TabPageIndicator, and takes over the activity's toolbar while visible. onCreateView builds
 * catalogList from catalogTitlesId, and initFragment reuses each child fragment saved in the state
 * bundle under its catalog name or creates a new one. onSaveInstanceState stores them under those
 * same names. onStart shows the toolbar back button and title, onStop and onDestroy hide the
 * button again, and a back click finishes the activity.
 */
package com.dm.liuliu.module.dynamic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.adapter.CatalogPagerAdapter;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.module.CustomBaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AttentionRootFragment extends CustomBaseFragment implements View.OnClickListener {

    private List<Fragment> attentionItemList;
    private CatalogPagerAdapter catalogPagerAdapter;
    private List<Catalog> catalogList;
    private View convertView;

    private TabPageIndicator indicator;
    private ViewPager catalogViewPager;

    private Toolbar toolbar;
    private TextView toolbarTitile;
    private View toolbarBack;

    /**
     * The array order sets the tab order and each catalog's tid. The resolved strings serve as tab
     * titles, as the item fragments' titles and as the keys for saved state.
     */
    private int[] catalogTitlesId = new int[]{
            R.string.tab_title_near_persion,
            R.string.tab_title_coach,
            R.string.tab_title_referee
    };

    public AttentionRootFragment() {
    }

    public static AttentionRootFragment newInstance() {
        AttentionRootFragment f = new AttentionRootFragment();
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // save each fragment's state
        // 利用FragmentManager的putFragment()方法将化状态保存起来
        for (int i = 0; i < attentionItemList.size(); ++i) {
            Fragment f = attentionItemList.get(i);
            // The key must match the one initFragment reads. Index i works for both lists only
            // because initFragment adds exactly one fragment per catalog, in order.
            getChildFragmentManager().putFragment(outState, catalogList.get(i).getName(), f);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Catalogs and child fragments are built only when the view is first inflated; a cached
        // view returns with its existing pager.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_attention_root, container, false);
            init();
            initView();
            initFragment(savedInstanceState);
        }
        // 防止View(convertView)重复添加
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    @Override
    public void onStart() {
        // toolbarBack is looked up here, and restoreToolbar in onStop and onDestroy relies on it.
        initToolbar();
        super.onStart();
    }

    @Override
    public void onStop() {
        restoreToolbar();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        restoreToolbar();
        super.onDestroy();
    }

    public void requestCatalog() {

    }

    public void initToolbar() {

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbarTitile = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);

        toolbarTitile.setText(R.string.title_fragment_attention_root);
    }

    public void restoreToolbar() {
        // Only the back button is hidden; the title text stays as set.
        toolbarBack.setVisibility(View.GONE);
    }

    public void init() {

        catalogList = new ArrayList<>();
        initCatalog(catalogList);

        attentionItemList = new ArrayList<>();
    }

    private void initCatalog(List<Catalog> catalogList) {
        for (int i = 0; i < catalogTitlesId.length; i++) {
            Catalog catalog = new Catalog();
            // The tid is the position as text, so it runs 0, 1, 2.
            catalog.setTid(i + "");
            // The item fragment compares this name with its referee and coach strings, so a name
            // matching neither loads nearby persons.
            catalog.setName(getString(catalogTitlesId[i]));
            catalogList.add(catalog);
        }
    }

    public void initView() {
        catalogViewPager = (ViewPager) convertView.findViewById(R.id.viewpager);
        indicator = (TabPageIndicator) convertView.findViewById(R.id.indicator);
    }

    private void initFragment(Bundle savedInstanceState) {
        Fragment fragment;
        for (int i = 0; i < catalogList.size(); i++) {
            fragment = null;
            //judge fragment exists by FragmentManager, if fragment has exist, then return it
            //获取指定的Fragment, 先从内存中寻找该activity的Fragment，找到了利用
            if(savedInstanceState != null) {
                // Fragments saved earlier are restored by catalog name instead of being created
                // again.
                fragment = getChildFragmentManager().getFragment(savedInstanceState, catalogList.get(i).getName());
            }
            // if fragment doesn't exist, then create it
            // 如果没在内存中找到，则从头开始创建
            if (fragment == null) {
                fragment = AttentionItemFragment.newInstance(catalogList.get(i).getName());
            }
            attentionItemList.add(fragment);
        }

        catalogPagerAdapter = new CatalogPagerAdapter(getChildFragmentManager(), attentionItemList);

        // The limit equals the tab count (three), so every tab stays alive with its loaded list
        // and its registered follow receiver.
        catalogViewPager.setOffscreenPageLimit(attentionItemList.size());
        catalogViewPager.setAdapter(catalogPagerAdapter);
        indicator.setViewPager(catalogViewPager);
        // All three callbacks are empty, so page changes have no side effects here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.toolbar_back:
                getActivity().finish();
                break;
        }
    }

}
