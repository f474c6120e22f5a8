/*
 * Shows the discovery list for one DiscoveryCatalog passed to newInstance, paged from the server
 * by catalog id. init builds a filter holding the catalog and hands it to the base fragment; each
 * request reads the catalog id back through getFilterBean(). The argument "type" is passed into
 * every response callback. The first load starts from setViewData; refresh and the prompt buttons
 * reload page 1 after 500 ms, and load-more appends page currentPage + 1. Tapping a row opens
 * DiscoveryDetailActivity. An "updateDiscovery" broadcast copies the enroll, comment and sign
 * flags onto the item with the matching id.
 */
package com.dm.liuliu.module.discovery.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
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
import com.dm.liuliu.common.adapter.DiscoveryBaseListAdapter;
import com.dm.liuliu.common.request.bean.DiscoveryDataRequestBean;
import com.dm.liuliu.common.request.impl.DiscoveryDataRequest;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.entity.DiscoveryCatalog;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.discovery.activity.DiscoveryDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用发现列表片段
 */
public class DiscoveryItemCommonFragment extends DiscoveryItemBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Cached root view, inflated and set up once and reused on later onCreateView calls.
     */
    private View convertView;

    private Context context;

    private SwipeToLoadLayout swipeToLoadLayout;

    private PromptView promptView;

    private List<DiscoveryBase> dataList;

    private ListView dataListView;
    private DiscoveryBaseListAdapter dataListAdapter;

    private DiscoveryDataRequest discoveryDataRequest;

    private Handler handler;

    private DiscoveryCatalog catalog;

    private MyBroadcastReceiver receiver;

    /**
     * Last page merged into dataList: reset to 1 by a refresh, incremented only when a load-more
     * returns rows. Example: it is 2 after one non-empty load-more, so the next swipe requests
     * page 3.
     */
    private int currentPage = 1;

    /**
     * Comes from the "type" argument. It is 1, 2 or 3 for those catalog types, and 0 otherwise,
     * because the argument is then never set and getInt returns 0.
     */
    private int dataType = 0; // 分类类型


    public static DiscoveryItemCommonFragment newInstance(DiscoveryCatalog catalog) {
        DiscoveryItemCommonFragment f = new DiscoveryItemCommonFragment();
        Bundle args = new Bundle();
        // Only catalog types 1 to 3 are written under "type". Example: a catalog of type 5 stores
        // no "type", so init reads dataType as 0.
        switch (catalog.getType()) {
            case 1:
                args.putInt("type", 1);
                break;
            case 2:
                args.putInt("type", 2);
                break;
            case 3:
                args.putInt("type", 3);
                break;
            default:
                break;
        }
        args.putString("title", catalog.getName());
        args.putSerializable("catalogData", catalog);
        f.setArguments(args);
        return f;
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
        // Pending requests are cancelled and the receiver unregistered, and queued delayed loads
        // are removed so none runs after destruction.
        MyApp.getInstance().cancelHttpRequest(context);

        if (discoveryDataRequest != null) {
            discoveryDataRequest.onDestory();
        }

        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the three setup steps run only on the first call. They must run in this
        // order: init creates handler and dataList, initView finds the views, and setViewData
        // builds the adapter and starts loading.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_discovery_common_item, container, false);

            init();
            initView();
            setViewData();
        }

        // The cached view may still be attached to an earlier container; a View can have only one
        // parent, so it is detached first.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }

        return convertView;
    }

    private void init() {
        context = this.getContext();

        catalog = (DiscoveryCatalog) getArguments().getSerializable("catalogData");
        dataType = getArguments().getInt("type");

        handler = new Handler();
        dataList = new ArrayList<>();

        receiver = new MyBroadcastReceiver();

        // The filter starts with empty pay, space and sport type lists and the current catalog. It
        // is stored in the base fragment, and the requests read the catalog id back from there.
        DiscoveryFilter filterBean = new DiscoveryFilter();
        filterBean.setPayTypes(new ArrayList<>());
        filterBean.setSpaceTypes(new ArrayList<>());
        filterBean.setSportTypes(new ArrayList<>());
        filterBean.setCatalog(catalog);
        setFilterBean(filterBean);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateDiscovery");

        // Registers for "updateDiscovery" so state changes made elsewhere, such as on the detail
        // screen, reach this list.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(receiver, intentFilter);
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
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more waits 500 ms and then asks for the page after currentPage, read when
                // the runnable runs.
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

    /**
     * The list starts empty, so it begins hidden; a failed first load can then show the error
     * prompt.
     */
    private void setViewData() {
        dataListAdapter = new DiscoveryBaseListAdapter(getActivity(), dataList);
        dataListView.setAdapter(dataListAdapter);
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
        }
        initContentData();
    }

    private void getLatestData() {
        if (discoveryDataRequest == null) {
            discoveryDataRequest = new DiscoveryDataRequest(context);
        }

        // Posts page 1 for the catalog id stored in the base fragment's filter. dataType is passed
        // into the callback, and the result list is cast so it can be stored in dataList.
        discoveryDataRequest.page(1).doPost(new DiscoveryDataRequestBean(getFilterBean().getCatalog().getId()), new DiscoveryDataRequest.ResponseCallback(dataType) {

            @Override
            public void onSuccess(List<? extends DiscoveryBase> resultEntity, int count) {
                onUpdateSuccess((List<DiscoveryBase>)resultEntity, count);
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

    private void getMoreData(int pageIndex) {
        if (discoveryDataRequest == null) {
            discoveryDataRequest = new DiscoveryDataRequest(context);
        }

        // Same request as getLatestData but for pageIndex; results are appended through
        // onLoadMoreSuccess.
        discoveryDataRequest.page(pageIndex).doPost(new DiscoveryDataRequestBean(getFilterBean().getCatalog().getId()), new DiscoveryDataRequest.ResponseCallback(dataType) {
            @Override
            public void onSuccess(List<? extends DiscoveryBase> resultEntity, int count) {
                onLoadMoreSuccess((List<DiscoveryBase>)resultEntity, count);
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

    /**
     * A non-null result replaces the list and resets currentPage to 1. An empty adapter afterwards
     * hides the list and shows the empty prompt.
     */
    private void onUpdateSuccess(List<DiscoveryBase> resultEntity, int count) {
        if (resultEntity != null) {
            dataList.clear();
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        }

        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty page leaves currentPage unchanged and shows a "no more data" toast.
     * Otherwise the rows are appended and the counter moves on.
     */
    private void onLoadMoreSuccess(List<DiscoveryBase> resultEntity, int count) {
        if (resultEntity != null && resultEntity.size() > 0) {
            currentPage++;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(getContext()).showToast(R.string.no_more_data);
        }
    }

    /**
     * Clears the prompt and both swipe indicators, since refresh and load-more share this finish
     * path.
     */
    private void onLoadDataFinish() {
        promptView.hidePrompt();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    private void onLoadDataError() {
        // The error view appears only when no rows are showing; a failure with loaded rows leaves
        // them visible.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }

    private void initContentData() {
        // Shows the loading bar, then fetches page 1 after 500 ms.
        promptView.showLoaddingBar();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestData();
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DiscoveryDetailActivity.class);
        Bundle bundle = new Bundle();
        // The row position indexes dataList directly. The clicked item goes to the detail screen
        // as a Serializable under "discovery".
        bundle.putSerializable("discovery", dataList.get(position));
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds the first item whose id equals the broadcast item's id, copies its enroll,
            // comment and sign flags, redraws, and stops.
            if ("updateDiscovery".equals(intent.getAction())) {
                DiscoveryBase entity = (DiscoveryBase) intent.getExtras().getSerializable("discovery");
                for (DiscoveryBase db : dataList) {
                    if (db.getId() == entity.getId()) {
                        db.setIs_enroll(entity.getIs_enroll());
                        db.setIs_comment(entity.getIs_comment());
                        db.setIs_sign(entity.getIs_sign());
                        dataListAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
}
