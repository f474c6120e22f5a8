/*
 * Shows discovery search results in a pull-to-refresh, load-more list, driven by the
 * DiscoveryFilter passed to newInstance. onCreateView inflates the view once and runs init,
 * initView and setViewData in that order, because each step needs what the one before it set up.
 * setViewData then starts the first load after a 500 ms delay. Refresh and load-more share one
 * lazily created DiscoveryDataSearchRequest and build the request body from filterBean. Their
 * callbacks replace or extend dataList, which backs the adapter. A local "updateDiscovery"
 * broadcast patches one item's flags in place, and onDestroy undoes the registrations and drops
 * pending delayed loads.
 */
package com.dm.liuliu.module.discovery.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.DiscoverySearchListAdapter;
import com.dm.liuliu.common.request.bean.DiscoveryDataSearchRequestBean;
import com.dm.liuliu.common.request.impl.DiscoveryDataSearchRequest;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.discovery.activity.DiscoveryDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryItemCommonSearchFragment
    extends DiscoveryItemBaseFragment
    implements AdapterView.OnItemClickListener{

  private View
      convertView;

  private DiscoverySearchListAdapter dataListAdapter;
  private List<DiscoveryBase> dataList;

  private DiscoveryDataSearchRequest discoveryDataSearchRequest;
  private Context context;

  private int dataType;
  private DiscoveryFilter
      filterBean;

  private Handler
      handler;

  private SwipeToLoadLayout
      swipeToLoadLayout;
  private ListView dataListView;
  private PromptView
      promptView;

  /**
   * The last page loaded successfully. Load-more asks for currentPage + 1, and a refresh resets it
   * to 1.
   */
  private int
      currentPage = 1;

  private MyBroadcastReceiver
      receiver;

  /**
   * Only catalog types 1, 2 and 3 put a "type" argument. For any other type the key is absent, so
   * init reads 0, the Bundle default for a missing int.
   */
  public static DiscoveryItemCommonSearchFragment newInstance(DiscoveryFilter filterEntity) {
    DiscoveryItemCommonSearchFragment fragment = new DiscoveryItemCommonSearchFragment();

    Bundle bundle = new Bundle();

    switch (filterEntity.getCatalog().getType()) {
      case 1:
        bundle.putInt("type", 1);
        break;

      case 2:
        bundle.putInt("type", 2);
        break;

      case 3:
        bundle.putInt("type", 3);
        break;
    }

    bundle.putSerializable("discoveryFilterData", filterEntity);

    fragment.setArguments(bundle);
    return fragment;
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
    // Cancels requests tied to this context, so no callback touches the views after the fragment
    // is gone.
    MyApp.getInstance().cancelHttpRequest(context);

    if (discoveryDataSearchRequest != null) {
      discoveryDataSearchRequest.onDestory();
    }

    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    // Removes any delayed load still queued by a refresh, a load-more or initContentData, so it
    // cannot run after destruction.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is cached and reused when the view is recreated, so init and the first
    // load run only once per fragment instance.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.fragment_discovery_common_search_item, container, false);
      init();
      initView();
      setViewData();
    }
    // A reused view may still be attached to its previous container and must be detached before it
    // is returned again.
    ViewGroup parent = (ViewGroup) convertView.getParent();
    if (parent != null) {
      parent.removeView(convertView);
    }

    return convertView;
  }

  private void init() {
    context = getContext();
    filterBean = (DiscoveryFilter) getArguments().getSerializable("discoveryFilterData");
    dataType = getArguments().getInt("type");
    handler = new Handler();
    dataList = new ArrayList<>();
    // Hands the filter to the base fragment, where the root fragment reads it through
    // getFilterBean when opening the filter screen.
    setFilterBean(filterBean);

    receiver = new MyBroadcastReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("updateDiscovery");
    // Registered against the activity here and unregistered in onDestroy. Both calls resolve to
    // the same application-wide LocalBroadcastManager.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
  }

  private void initView() {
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

    swipeToLoadLayout = (SwipeToLoadLayout) convertView.findViewById(R.id.swipeToLoadLayout);

    // The 500 ms delay on load-more and refresh runs through the shared handler, so onDestroy can
    // cancel it.
    swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            getMoreData(currentPage + 1);
          }
        }, 500);
      }
    });

    swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            getLatestData();
          }
        }, 500);
      }
    });

    dataListView = (ListView) convertView.findViewById(R.id.swipe_target);
    dataListView.setOnItemClickListener(this);
  }

  private void setViewData() {
    dataListAdapter = new DiscoverySearchListAdapter(getActivity(), dataList);
    dataListView.setAdapter(dataListAdapter);

    initContentData();
  }

  /**
   * 根据筛选条件构建搜索请求参数
   */
  private DiscoveryDataSearchRequestBean initRequestBean(DiscoveryFilter filterBean) {
    DiscoveryDataSearchRequestBean bean = new DiscoveryDataSearchRequestBean();

    if (filterBean.getCatalog() != null) {
      bean.setType(filterBean.getCatalog().getType() + "");
    } else {
      bean.setType("");
    }

    if (filterBean.getAddress() != null) {
      bean.setAddress(filterBean.getAddress() + "");
    } else {
      bean.setAddress("");
    }

    if (filterBean.getPayTypes() != null && filterBean.getPayTypes().size() > 0) {
      bean.setIs_free(TextUtils.join(",", filterBean.getPayTypes()));
    } else {
      bean.setIs_free("");
    }

    if (filterBean.getSpaceTypes() != null && filterBean.getSpaceTypes().size() > 0) {
      bean.setArea_type(TextUtils.join(",", filterBean.getSpaceTypes()));
    } else {
      bean.setArea_type("");
    }

    if (filterBean.getSportTypes() != null && filterBean.getSportTypes().size() > 0) {
      bean.setSport_type(TextUtils.join(",", filterBean.getSportTypes()));
    } else {
      bean.setSport_type("");
    }

    if (filterBean.getName() != null) {
      bean.setName(filterBean.getName());
    } else {
      bean.setName("");
    }

    // The label id is always sent empty from this screen.
    bean.setLableid("");
    return bean;
  }

  private void getLatestData() {
    if (discoveryDataSearchRequest == null) {
      discoveryDataSearchRequest = new DiscoveryDataSearchRequest(context);
    }

    // Always asks for page 1. Each call rebuilds the body from the current filterBean, so a filter
    // change takes effect on the next refresh.
    discoveryDataSearchRequest.page(1)
        .doPost(
            initRequestBean(filterBean),
            new DiscoveryDataSearchRequest.ResponseCallback(dataType) {

              @Override
              public void onSuccess(List<? extends DiscoveryBase> resultEntity, int count) {
                // The wildcard list is cast to List<DiscoveryBase> so that it can be stored in
                // dataList.
                onUpdateSuccess((List<DiscoveryBase>) resultEntity, count);
              }

              @Override
              public void onError(String msg) {
                onLoadDataError();
              }

              @Override
              public void onFinish() {
                onLoadDataFinish();
              }
            });
  }

  private void getMoreData(int page) {
    if (discoveryDataSearchRequest == null) {
      discoveryDataSearchRequest = new DiscoveryDataSearchRequest(context);
    }

    // Reuses the same request object as refresh, only with a different page number.
    discoveryDataSearchRequest.page(page)
        .doPost(initRequestBean(filterBean), new DiscoveryDataSearchRequest.ResponseCallback(dataType) {

          @Override
          public void onSuccess(List<? extends DiscoveryBase> resultEntity, int count) {
            onLoadMoreSuccess((List<DiscoveryBase>) resultEntity, count);
          }

          @Override
          public void onError(String msg) {
            onLoadDataError();
          }

          @Override
          public void onFinish() {
            onLoadDataFinish();
          }
        });
  }

  private void onUpdateSuccess(List<DiscoveryBase> resultEntity, int count) {
    // A null result keeps the current items. A non-null result, even an empty one, replaces them
    // all and resets paging.
    if (resultEntity != null) {
      dataList.clear();
      dataList.addAll(resultEntity);

      dataListAdapter.notifyDataSetChanged();

      currentPage = 1;
    }

    // An empty adapter hides the list and shows the empty prompt, whose click retries through
    // initContentData.
    if (dataListAdapter.isEmpty()) {
      dataListView.setVisibility(View.GONE);
      promptView.showEmptyView();
    } else {
      dataListView.setVisibility(View.VISIBLE);
    }
  }

  private void onLoadMoreSuccess(List<DiscoveryBase> resultEntity, int count) {
    // currentPage advances only when the page brought items. With currentPage 1, a request for
    // page 2 returning 5 items sets it to 2, while an empty page only shows the "no more data"
    // toast and leaves it at 1.
    if (resultEntity != null && resultEntity.size() > 0) {
      currentPage++;
      dataList.addAll(resultEntity);
      dataListAdapter.notifyDataSetChanged();
    } else {
      ToastHelper.getInstance(getContext()).showToast(R.string.no_more_data);
    }
  }

  /**
   * Runs after both success and error. It clears the loading prompt and stops both swipe
   * indicators, whichever one started the request.
   */
  private void onLoadDataFinish() {
    promptView.hidePrompt();
    swipeToLoadLayout.setRefreshing(false);
    swipeToLoadLayout.setLoadingMore(false);
  }

  private void onLoadDataError() {
    // The error prompt appears only while the list is hidden, so a failed refresh or load-more
    // leaves items already shown on screen.
    if (dataListView.getVisibility() == View.GONE) {
      promptView.showErrorView();
    }
  }

  private void initContentData() {
    // The loading bar covers the 500 ms delay and the request that follows. It is used for the
    // first load and for retries from the prompts.
    promptView.showLoaddingBar();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        getLatestData();
      }
    }, 500);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Intent intent = new Intent(getActivity(), DiscoveryDetailActivity.class);

    Bundle bundle = new Bundle();
    // position indexes dataList directly, since that list backs the adapter and no header views
    // are added.
    bundle.putSerializable("discovery", dataList.get(position));

    intent.putExtras(bundle);

    getActivity().startActivity(intent);
  }

  public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Finds the list item whose id matches the broadcast entity. It copies the enroll, comment
      // and sign flags into it, refreshes the list and stops at the first match. If no id matches,
      // nothing changes.
      if ("updateDiscovery".equals(intent.getAction())) {
        DiscoveryBase entity = (DiscoveryBase) intent.getExtras().getSerializable("discovery");
        for (DiscoveryBase db : dataList) {
          if (db.getId() == entity.getId()) {
            db.setIs_enroll(entity.getIs_enroll());
            db.setIs_comment(entity.getIs_comment());
            db.setIs_sign(entity.getIs_sign());
            dataListAdapter.notifyDataSetChanged();
            break;
          }
        }
      }
    }
  }
}
