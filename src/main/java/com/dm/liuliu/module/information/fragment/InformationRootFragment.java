/*
 * Hosts the information tabs: it fetches the catalog list, builds one InformationItemFragment per
 * catalog and shows them in a ViewPager driven by a TabPageIndicator. The catalog request runs on
 * first view creation and again when the error or empty prompt is tapped. Its success builds the
 * tabs through initFragment, reusing fragments saved in onSaveInstanceState under their catalog
 * names. While started, the fragment sets the host activity's toolbar title and shows a search
 * icon that opens InformationSearchActivity.
 */
package com.dm.liuliu.module.information.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.CatalogPagerAdapter;
import com.dm.liuliu.common.request.impl.InformationTypeRequest;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.information.activity.InformationSearchActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class InformationRootFragment extends CustomBaseFragment implements View.OnClickListener {
    private Handler handler;
    private View convertView;
    private Context context;
    private AppCompatActivity activity;
    private List<Catalog> catalogList;
    private List<Fragment> informationItemList;
    private CatalogPagerAdapter catalogPagerAdapter;
    private ViewPager catalogViewPager;
    private TabPageIndicator indicator;
    private PromptView promptView;
    private InformationTypeRequest informationTypeRequest;
    /**
     * Kept from onCreateView because the catalogs arrive asynchronously, and initFragment needs
     * the saved state only then.
     */
    private Bundle savedInstanceState;
    /**
     * Set once the tabs are built. After that, catalog request errors leave the pager as it is
     * instead of showing the error view.
     */
    private boolean inited = false;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarSearch;

    public static InformationRootFragment newInstance() {
        InformationRootFragment f = new InformationRootFragment();
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves each tab fragment under its catalog's name, relying on informationItemList and
        // catalogList sharing indexes. If two catalogs have the same name, the later one
        // overwrites the earlier key.
        for (int i = 0; i < informationItemList.size(); i++) {
            Fragment f = informationItemList.get(i);
            getFragmentManager().putFragment(outState, catalogList.get(i).getName(), f);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_information_root, container, false);
            init();
            initView();
        }
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }

        return convertView;
    }

    private void initFragment(Bundle savedInstanceState) {
        // With no catalogs, only the empty prompt is shown. Otherwise each catalog, in order, gets
        // the fragment restored from saved state under its name, or else a new
        // InformationItemFragment.
        if (catalogList == null || catalogList.size() == 0) {
            promptView.showEmptyView();
            return;
        }
        for (int i = 0; i < catalogList.size(); i++) {
            Fragment f = null;
            Catalog item = catalogList.get(i);
            if (savedInstanceState != null) {
                f = getFragmentManager().getFragment(savedInstanceState, item.getName());
            }
            if (f == null) {
                f = InformationItemFragment.newInstance(item);
            }

            if (f != null) {
                informationItemList.add(f);
            }
        }
        catalogPagerAdapter = new CatalogPagerAdapter(getFragmentManager(), informationItemList);
        catalogViewPager = (ViewPager) convertView.findViewById(R.id.viewpager);
        // Keeps every tab's fragment alive, so its loaded list survives switching tabs. For
        // example, 5 catalogs keep all 5 pages in memory.
        catalogViewPager.setOffscreenPageLimit(catalogList.size());
        indicator = (TabPageIndicator) convertView.findViewById(R.id.indicator);
        catalogViewPager.setAdapter(catalogPagerAdapter);
        indicator.setViewPager(catalogViewPager);
        indicator.setVisibility(View.VISIBLE);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        inited = true;
    }

    @Override
    public void onStart() {
        // The toolbar belongs to the host activity, so each start looks it up again, sets the
        // title and shows the search icon. onStop hides the icon again.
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
        // Cancels HTTP work tagged with the context, hides the search icon, releases the catalog
        // request and clears handler callbacks.
        MyApp.getInstance().cancelHttpRequest(context);
        restoreToolbar();
        if (informationTypeRequest != null) {
            informationTypeRequest.onDestory();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    public void initToolbar() {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarSearch = (ImageView) toolbar.findViewById(R.id.toolbar_search);
        toolbarTitle.setText(R.string.title_fragment_information_root);
        toolbarSearch.setVisibility(View.VISIBLE);
        toolbarSearch.setOnClickListener(this);
    }

    public void restoreToolbar() {
        toolbarSearch.setVisibility(View.GONE);
    }

    public void init() {
        context = getContext();
        catalogList = new ArrayList<>();
        informationItemList = new ArrayList<>();
        handler = new Handler();
        activity = (AppCompatActivity) getActivity();
    }

    public void initView() {
        promptView = (PromptView) convertView.findViewById(R.id.promptView);
        promptView.setOnClickCallback(new PromptView.OnClickCallback() {
            @Override
            public void onErrorPromptClick(View v) {
                initContentData();
            }

            @Override
            public void onEmptyPromptClick(View v) {
                initContentData();
            }
        });
        initContentData();
    }

    private void initContentData() {
        promptView.showLoaddingBar();
        if (informationTypeRequest == null) {
            informationTypeRequest = new InformationTypeRequest(context);
        }
        informationTypeRequest.doPost(new InformationTypeRequest.ResponseCallback() {
            @Override
            public void onSuccess(List<Catalog> resultEntity) {
                // Entries equal to the returned ones are removed before appending, so a repeated
                // success does not list the same catalog twice in catalogList.
                catalogList.removeAll(resultEntity);
                catalogList.addAll(resultEntity);
                initFragment(savedInstanceState);
            }

            @Override
            public void onFinish() {
                promptView.hidePrompt();
            }

            @Override
            public void onError(String msg) {
                // The error view is shown only before the tabs exist. A later failure keeps the
                // built pager.
                if (!inited) {
                    promptView.showErrorView();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_search:
                // The search icon opens InformationSearchActivity.
                Intent intent = new Intent(getContext(), InformationSearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
