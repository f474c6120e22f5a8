/*
 * Hosts the discovery screen: it shows a search button on the activity's shared toolbar and
 * fetches the catalog list. It then builds one tab fragment per catalog inside a ViewPager driven
 * by a TabPageIndicator. Tab fragments are saved and restored through the FragmentManager, keyed
 * by catalog name. Because the catalogs arrive asynchronously, the saved state is kept in a field
 * until they do. The search button opens the filter screen with the current tab's filter and all
 * catalogs, and filter results coming back are forwarded to the current tab.
 */
package com.dm.liuliu.module.discovery.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.CatalogPagerAdapter;
import com.dm.liuliu.common.request.impl.DiscoveryTypeRequest;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.DiscoveryCatalog;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.discovery.activity.DiscoveryFilterActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryRootFragment extends CustomBaseFragment
    implements View.OnClickListener {

  /**
   * Request code for the filter screen. onActivityResult forwards results with this code to the
   * tab currently shown.
   */
  public static final int
      REQUEST_FILTER = 1;

  private AppCompatActivity
      activity;

  private Context
      context;
  private View
      convertView;
  private Handler
      handler;
  /**
   * Kept from onCreateView because initFragment runs later, when the catalog request succeeds, and
   * needs it to restore saved tabs.
   */
  private Bundle
      savedInstanceState;

  private Toolbar toolbar;
  private TextView toolbarTitile;
  private View toolbarSearch;

  private PromptView
      promptView;
  private DiscoveryTypeRequest
      discoveryTypeRequest;
  private List<DiscoveryCatalog>
      catalogList;

  private List<Fragment>
      discoveryItemList;
  private CatalogPagerAdapter catalogPagerAdapter;
  private TabPageIndicator indicator;
  private ViewPager catalogViewPager;

  public DiscoveryRootFragment() {

  }

  public static DiscoveryRootFragment newInstance() {
    DiscoveryRootFragment fragment = new DiscoveryRootFragment();
    return fragment;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Every catalog yields exactly one fragment in initFragment, so index i in discoveryItemList
    // matches catalogList. The catalog name is the key that initFragment uses to restore the tab.
    for (int i = 0; i < discoveryItemList.size(); i++) {
      Fragment fragment = discoveryItemList.get(i);
      getFragmentManager().putFragment(outState, catalogList.get(i).getName(), fragment);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.savedInstanceState = savedInstanceState;
    // The view and its setup are built once. Later calls reuse the cached view after detaching it
    // from any old parent.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.fragment_discovery_root, container, false);

      init();
      initView();
    }

    ViewGroup parent = (ViewGroup) convertView.getParent();
    if (parent != null) {
      parent.removeView(convertView);
    }

    return convertView;
  }

  @Override
  public void onStart() {
    // The toolbar belongs to the activity, so the search button is shown while this fragment is
    // started and hidden again in onStop. This relies on init having set activity in onCreateView.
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
    MyApp.getInstance().cancelHttpRequest(context);

    restoreToolbar();

    if (discoveryTypeRequest != null) {
      discoveryTypeRequest.onDestory();
    }

    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  public void initToolbar() {
    toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    toolbarTitile = (TextView) toolbar.findViewById(R.id.toolbar_title);
    toolbarTitile.setText(R.string.title_fragment_discovery_root);

    toolbarSearch = toolbar.findViewById(R.id.toolbar_search);
    toolbarSearch.setVisibility(View.VISIBLE);
    toolbarSearch.setOnClickListener(this);
  }

  public void restoreToolbar() {
    toolbarSearch.setVisibility(View.GONE);
  }

  private void init() {
    context = getContext();
    handler = new Handler();
    catalogList = new ArrayList<>();
    discoveryItemList = new ArrayList<>();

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

  private void initFragment(Bundle savedInstanceState) {
    // With no catalogs, no pager is built and the empty prompt offers a retry.
    if (catalogList == null || catalogList.size() == 0) {
      promptView.showEmptyView();
      return;
    }

    for (int i = 0; i < catalogList.size(); i++) {
      Fragment fragment = null;
      DiscoveryCatalog catalog = catalogList.get(i);

      // On restore, an existing fragment is reused by catalog name, so a tab is not duplicated
      // alongside its restored copy.
      if (savedInstanceState != null) {
        fragment = getFragmentManager().getFragment(savedInstanceState, catalog.getName());
      }

      if (fragment == null) {
        // Catalog type 4 gets the club tab, and every other type gets the common tab.
        switch (catalog.getType()) {
          case 4: // 俱乐部类型
            fragment = DiscoveryItemClubFragment.newInstance(catalog);
            break;

          default:
            fragment = DiscoveryItemCommonFragment.newInstance(catalog);
            break;
        }
      }

      if (fragment != null) {
        discoveryItemList.add(fragment);
      }
    }

    catalogPagerAdapter = new CatalogPagerAdapter(getFragmentManager(), discoveryItemList);

    catalogViewPager = (ViewPager) convertView.findViewById(R.id.viewpager);
    // Keeps every tab alive off screen, so switching tabs does not reload data a tab has already
    // fetched.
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
  }

  private void initContentData() {
    promptView.showLoaddingBar();

    if (discoveryTypeRequest == null) {
      discoveryTypeRequest = new DiscoveryTypeRequest(context);
    }

    discoveryTypeRequest.doPost(new DiscoveryTypeRequest.ResponseCallback() {
      @Override
      public void onSuccess(List<DiscoveryCatalog> resultEntity) {
        // Catalogs equal to the returned ones are removed before the result is appended, so a
        // retry does not list the same catalog twice.
        catalogList.removeAll(resultEntity);
        catalogList.addAll(resultEntity);

        initFragment(savedInstanceState);
      }

      @Override
      public void onError(String msg) {
        promptView.showErrorView();
      }

      @Override
      public void onFinish() {
        promptView.hidePrompt();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      case REQUEST_FILTER:
        if (resultCode == Activity.RESULT_OK) {
          // 只寻找ViewPager内当前Fragment返回结果
          discoveryItemList.get(catalogViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
        break;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.toolbar_search:
        // No pager exists while the catalogs load, or after they failed or came back empty.
        if (catalogPagerAdapter == null) break;
        Intent intent = new Intent(activity, DiscoveryFilterActivity.class);
        Bundle bundle = new Bundle();

        // Each tab fragment must extend DiscoveryItemBaseFragment for this cast to work. Its
        // current filter is then passed on, together with the whole catalog list.
        DiscoveryItemBaseFragment fragment = (DiscoveryItemBaseFragment) catalogPagerAdapter.getList().get(catalogViewPager.getCurrentItem());
        DiscoveryFilter entity = fragment.getFilterBean();

        bundle.putSerializable("discoveryFilterData", entity);
        bundle.putSerializable("catalogData", (Serializable) catalogList);

        intent.putExtras(bundle);

        activity.startActivity(intent);
        break;

      default:break;
    }
  }

}
