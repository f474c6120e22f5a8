/*
 * Hosts a tab strip of rank lists for one rank period. It fetches the sport-type catalog, then
 * creates one SportRankItemFragment per sport type and shows them in a ViewPager bound to a
 * TabPageIndicator. As in the item fragment, the view is inflated once and the fetch runs 500 ms
 * after a loading prompt, with prompt taps retrying it. Child fragments are saved into the
 * instance state and restored from it under the rank-type title plus the sport-type value. Filter
 * results are forwarded to the tab on the current page.
 */
package com.dm.liuliu.module.sport.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.CatalogPagerAdapter;
import com.dm.liuliu.common.request.impl.SportTypeCatalogRequest;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.SportRankType;
import com.dm.liuliu.entity.SportType;
import com.dm.liuliu.module.CustomBaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SportRankRootFragment extends CustomBaseFragment implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult to route filter results to the visible tab.
     */
    public static final int REQUEST_FILTER = 1;

    private static final String SPORT_RANK_TYPE_DATA = "sportRankTypeData";

    private Context context;
    private Handler handler;
    private View convertView;
    private SportTypeCatalogRequest sportTypeCatalogRequest;

    private ViewPager catalogViewPager;
    private CatalogPagerAdapter catalogPagerAdapter;
    private TabPageIndicator indicator;
    private PromptView promptView;
    private SportRankType entity;
    private List<SportType> sportTypeList;

    /**
     * Becomes true once the tabs are built; after that a failed catalog fetch no longer shows the
     * error prompt.
     */
    private boolean inited = false;

    /**
     * Kept from onCreateView because the catalog arrives asynchronously and initFragment needs
     * this bundle later to restore child fragments.
     */
    Bundle savedInstanceState;

    /**
     * Index i holds the fragment for sportTypeList entry i; onSaveInstanceState and
     * onActivityResult rely on that alignment.
     */
    private List<Fragment> fragmentItemList;

    public static SportRankRootFragment newInstance(SportRankType entity) {
        SportRankRootFragment fragment = new SportRankRootFragment();
        Bundle args = new Bundle();
        args.putSerializable(SPORT_RANK_TYPE_DATA, entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < fragmentItemList.size(); i++) {
            Fragment fragment = fragmentItemList.get(i);
            // Key is title plus type value, e.g. "Week" and "Run" give "WeekRun"; initFragment
            // looks children up with the same key, so each pair must give a distinct key.
            getFragmentManager().putFragment(outState, entity.getTitle() + sportTypeList.get(i).getValue(), fragment);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // Same caching as the item fragment: setup and the first fetch run only once per instance.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.fragment_sport_rank_root, container, false);
            init();
            initView();
        }

        // The cached view may still be attached to the previous container
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }

        return convertView;
    }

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
        MyApp.getInstance().cancelHttpRequest(context);
        handler.removeCallbacksAndMessages(null);
        if (sportTypeCatalogRequest != null) {
            sportTypeCatalogRequest.onDestory();
        }
        super.onDestroy();
    }

    private void init() {
        context = getContext();
        handler = new Handler();
        sportTypeList = new ArrayList<>();
        fragmentItemList = new ArrayList<>();
        // The one rank period passed to every child tab.
        entity = (SportRankType) getArguments().getSerializable(SPORT_RANK_TYPE_DATA);
    }

    public void initView() {
        promptView = (PromptView) convertView.findViewById(R.id.promptView);
        promptView.setOnClickCallback(new PromptView.OnClickCallback() {
            @Override
            public void onErrorPromptClick(View view) {
                initContentData();
            }

            @Override
            public void onEmptyPromptClick(View view) {
                initContentData();
            }
        });

        initContentData();
    }

    private void initContentData() {
        promptView.showLoaddingBar();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCatalogFromServer();
            }
        }, 500);
    }

    private void initFragment(Bundle savedInstanceState) {
        // Without a catalog there are no tabs to build, so the pager and indicator are left
        // untouched.
        if (sportTypeList == null || sportTypeList.size() == 0) {
            return;
        }

        for (int i = 0; i < sportTypeList.size(); i++) {
            Fragment itemFragment = null;
            if (savedInstanceState != null) {
                // Reuses the child the fragment manager saved under this tab's key; a new instance
                // is created only when nothing was restored.
                itemFragment = getFragmentManager().getFragment(savedInstanceState, entity.getTitle() + sportTypeList.get(i).getValue());
            }
            if (itemFragment == null) {
                itemFragment = SportRankItemFragment.newInstance(sportTypeList.get(i), entity);
            }
            fragmentItemList.add(itemFragment);
        }

        catalogPagerAdapter = new CatalogPagerAdapter(getFragmentManager(), fragmentItemList);
        catalogViewPager = (ViewPager) convertView.findViewById(R.id.viewpager);
        // Limit equals the tab count, so every page stays alive while swiping and each list loads
        // only once.
        catalogViewPager.setOffscreenPageLimit(fragmentItemList.size());
        indicator = (TabPageIndicator) convertView.findViewById(R.id.indicator);
        catalogViewPager.setAdapter(catalogPagerAdapter);
        indicator.setViewPager(catalogViewPager);
        indicator.setVisibility(View.VISIBLE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        inited = true;
    }

    private void getCatalogFromServer() {
        if (sportTypeCatalogRequest == null) {
            sportTypeCatalogRequest = new SportTypeCatalogRequest(getContext());
        }

        sportTypeCatalogRequest.doPost(new SportTypeCatalogRequest.ResponseCallback() {
            @Override
            public void onFinish() {
                // Hides the prompt when the request finishes, whatever its outcome.
                promptView.hidePrompt();
            }

            @Override
            public void onError(String info) {
                if (!inited) {
                    promptView.showErrorView();
                }
            }

            @Override
            public void onSuccess(List<SportType> sportTypes) {
                if (sportTypes != null && sportTypes.size() > 0) {
                    // removeAll then addAll replaces entries equal to incoming ones and appends
                    // them at the end, so a repeated catalog does not duplicate types, while types
                    // absent from the new response remain.
                    sportTypeList.removeAll(sportTypes);
                    sportTypeList.addAll(sportTypes);
                    initFragment(savedInstanceState);
                } else {
                    // An empty catalog shows a toast and builds no tabs.
                    ToastHelper.getInstance(getContext()).showToast(R.string.get_catalog_error);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    // Passes the result to the tab at the current pager position, relying on
                    // fragmentItemList matching the pager order; other request codes are dropped
                    // without calling super.
                    fragmentItemList.get(catalogViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back button closes the hosting activity.
            case R.id.toolbar_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
