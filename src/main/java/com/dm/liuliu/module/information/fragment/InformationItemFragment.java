/*
 * Shows the information list of one catalog, fetched by catalogId in pages, with pull-to-refresh
 * and load-more. The view is inflated and set up once, and a first-page fetch runs 500 ms later.
 * Refresh replaces dataList and load-more appends to it, both through one InformationDataRequest
 * whose callbacks also drive the prompt view. A local broadcast receiver edits dataList in place
 * when an item is updated elsewhere, and row taps open InformationDetailActivity. onDestroy
 * cancels requests, unregisters the receiver and drops queued runnables.
 */
package com.dm.liuliu.module.information.fragment;

import android.app.Activity;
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
import com.dm.liuliu.common.adapter.InformationListAdapter;
import com.dm.liuliu.common.request.bean.InformationDataRequestBean;
import com.dm.liuliu.common.request.impl.InformationDataRequest;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.entity.Information;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.information.activity.InformationDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class InformationItemFragment extends CustomBaseFragment implements AdapterView.OnItemClickListener {
    private View convertView;
    private Context context;
    private Activity activity;
    private List<Information> dataList;
    private InformationListAdapter dataListAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView dataListView;
    private Handler handler;
    private int currentPage = 1;   // 设置当前查询页数为1
    private PromptView promptView;
    private InformationDataRequest informationDataRequest;
    private MyBroadcastReceiver receiver;
    /**
     * Catalog id taken from the arguments. Every request body is built from it, and the value "0"
     * makes update broadcasts remove matching items instead of replacing them.
     */
    private String catalogId ="";


    /**
     * Packs the catalog name under "title" and its tid under "catalogId". onCreateView reads only
     * catalogId back.
     */
    public static InformationItemFragment newInstance(Catalog catalog) {
        InformationItemFragment f = new InformationItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("title", catalog.getName());
        args.putString("catalogId", catalog.getTid());
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Undoes init: it cancels HTTP work tagged with the context, unregisters the local
        // receiver, releases the request and clears queued delayed fetches.
        MyApp.getInstance().cancelHttpRequest(context);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        if (informationDataRequest != null) {
            informationDataRequest.onDestory();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again on each call, so the field matches the arguments even when the cached view is
        // reused.
        catalogId = getArguments().getString("catalogId");
        // The inflated view and all setup are kept when the view is recreated. init and initView
        // run only the first time, so loaded data survives paging away and back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_information_item, container, false);
            init();
            initView();
        }

        // A reused view may still be attached to its previous container. A View can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    private void init() {
        context = getContext();
        activity = getActivity();
        dataList = new ArrayList<>();
        dataListAdapter = new InformationListAdapter(activity, dataList);
        handler = new Handler();
        // Registered with the activity's LocalBroadcastManager for the "updateInformation" action.
        // MyBroadcastReceiver applies those updates to dataList.
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateInformation");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);

    }

    private void initView() {
        promptView = (PromptView) convertView.findViewById(R.id.promptView);
        // Tapping the error or empty prompt retries the first-page load with the loading bar
        // shown.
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
                // Load-more waits 500 ms and then asks for currentPage + 1. currentPage advances
                // only in onLoadMoreSuccess, when that page has items.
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
        // Attaches the adapter before the first fetch, so the hidden, empty list is ready when
        // onUpdateSuccess fills it.
        setViewData();
        initContentData();
    }

    private void setViewData() {
        dataListView.setAdapter(dataListAdapter);
        if(dataListAdapter.isEmpty()){
            dataListView.setVisibility(View.GONE);
        }
    }
    private void getLatestData() {
        // Creates the shared request on first use. Success replaces the list, onFinish clears the
        // indicators, and an error may show the error prompt.
        if (informationDataRequest == null) {
            informationDataRequest = new InformationDataRequest(getContext());
        }
        informationDataRequest.page(1).doPost(new InformationDataRequestBean(catalogId), new InformationDataRequest.ResponseCallback() {
            @Override
            public void onSuccess(List<Information> resultEntity, int mallCount) {
                onUpdateSuccess(resultEntity, mallCount);
            }

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }

            @Override
            public void onError(String msg) {
                onLoadDataError();
            }
        });
    }

    private void getMoreData(int pageIndex) {
        // Expects informationDataRequest to exist already, created by a prior getLatestData.
        informationDataRequest.page(pageIndex).doPost(new InformationDataRequestBean(catalogId), new InformationDataRequest.ResponseCallback() {
            @Override
            public void onSuccess(List<Information> resultEntity, int mallCount) {
                onLoadMoreSuccess(resultEntity, mallCount);
            }

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }

            @Override
            public void onError(String msg) {
                onLoadDataError();
            }
        });
    }

    private void onUpdateSuccess(List<Information> resultEntity, int mallCount) {
        // A non-null result replaces the list and resets paging. When the adapter ends up empty,
        // the list is hidden and the empty prompt is shown; tapping that prompt runs
        // initContentData again.
        if (resultEntity != null) {
            dataList.clear();
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        }
        if(dataListAdapter.isEmpty()){
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        }else {
            dataListView.setVisibility(View.VISIBLE);
        }

    }

    private void onLoadMoreSuccess(List<Information> resultEntity, int mallCount) {
        // Appends a non-empty page and advances currentPage. An empty or null page only shows the
        // no_more_data toast, so the next pull requests the same page number again.
        if (resultEntity == null || resultEntity.size() <= 0) {
            ToastHelper.getInstance(getContext()).showToast(R.string.no_more_data);
        } else {
            currentPage++;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        }
    }

    private void onLoadDataFinish() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
        promptView.hidePrompt();
    }

    private void onLoadDataError() {
        // The error prompt appears only while the list is hidden. A failed refresh or load-more
        // over visible items leaves them in place.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }

    private void initContentData() {
        // Shows the loading bar and fetches page 1 after 500 ms through the handler, so onDestroy
        // can cancel the fetch if it has not run yet.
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
        // Taps on positions past the end of dataList are ignored. Otherwise the detail screen gets
        // the Information object and its id as a string.
        if (position < dataList.size()) {
            Intent intent = new Intent(activity, InformationDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("informationData", dataList.get(position));
            bundle.putString("informationId", ""+dataList.get(position).getIid());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Handles "updateInformation" broadcasts whose extras carry an Information under
     * "informationData". The match uses indexOf, so it depends on Information.equals. A match is
     * removed in catalog "0" and replaced in place in any other catalog, and a list emptied this
     * way brings up the empty prompt.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("updateInformation".equals(intent.getAction()) && intent.getExtras() != null){
                Information temp = (Information) intent.getExtras().getSerializable("informationData");
                int index = dataList.indexOf(temp);
                if(index >= 0){
                    if("0".equals(catalogId)){
                        dataList.remove(index);
                    }else {
                        dataList.set(index,temp);
                    }
                    dataListAdapter.notifyDataSetChanged();
                    if(dataList.isEmpty()){
                        promptView.showEmptyView();
                    }
                }
            }
        }
    }
}
