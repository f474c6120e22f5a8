/*
 * Shows a paginated list of comments for one discovery item, which arrives in the launching intent
 * under "discovery". onCreate runs init, which reads the item and creates the list and Handler,
 * then initToolbar for the back button, then initView, which binds the views and starts the first
 * load. The first load, pull-to-refresh and taps on the error or empty prompt all end in
 * getLatestData, which fetches page 1 and replaces the list. Load-more fetches the page after
 * currentPage and appends it. Both paths share one DiscoveryCommentDataRequest, whose onFinish
 * callback hides the prompt and stops both swipe indicators.
 */
package com.dm.liuliu.module.discovery.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.DiscoveryCommentListAdapter;
import com.dm.liuliu.common.request.bean.DiscoveryCommentRequestBean;
import com.dm.liuliu.common.request.impl.DiscoveryCommentDataRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.entity.DiscoveryComment;
import com.dm.liuliu.module.CustomBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名: DiscoveryCommentListActivity
 * @包名: com.dm.liuliu.module.discovery.activity
 */
public class DiscoveryCommentListActivity extends CustomBaseActivity
        implements View.OnClickListener {
    private Context context ;
    private DiscoveryBase entity ;
    /**
     * Last page loaded successfully. A refresh that succeeds sets it back to 1, and load-more
     * raises it only when a page comes back with items.
     */
    private int currentPage = 1;
    
    private Handler handler ;
    private DiscoveryCommentDataRequest discoveryCommentDataRequest ;
    
    // 数据（用于上拉加载，下拉刷新）
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView dataListView;
    private List<DiscoveryComment> dataList;
    private DiscoveryCommentListAdapter dataListAdapter;
    
    // toolbar
    private Toolbar toolbar ;
    private View toolbarBack ;
    private TextView toolbarTitle ;
    
    /** 提示view */
    private PromptView promptView ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_comment_list);
        
        AppHelper.initActivityStyle(this);
        
        // init must run before initView, because initView hands dataList to the adapter and its
        // first load uses handler and entity.
        init();
        
        initToolbar();
        
        initView();
    }
    
    private void init() {
        context = this ;
        dataList = new ArrayList<DiscoveryComment>();
        handler = new Handler();
        
        Bundle bundle = getIntent().getExtras(); 
        // The launching intent must carry a serializable DiscoveryBase under "discovery", since
        // every request is built from entity.getId().
        entity = (DiscoveryBase) bundle.getSerializable("discovery");
    }
    
    private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_discovery_comment);
        
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        // The activity is the click listener, and onClick matches the back view's id to finish.
        toolbarBack.setOnClickListener(this);
    }
    
    private void initView(){
        promptView = (PromptView) findViewById(R.id.promptView);
        promptView.setOnClickCallback(new PromptView.OnClickCallback() {
            @Override
            public void onErrorPromptClick(View v) {
                // Retrying from the error or empty prompt repeats the full first load, loading bar
                // included.
                initContentData();
            }

            @Override
            public void onEmptyPromptClick(View v) {
                initContentData();
            }
        });
        
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits 500 ms, then asks for the page after the last one loaded. currentPage is
                // read when the runnable runs, so after pages 1 and 2 it requests page 3.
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
        
        dataListView = (ListView) findViewById(R.id.swipe_target);
        dataListAdapter = new DiscoveryCommentListAdapter(this, dataList, new DiscoveryCommentListAdapter.OnClickCallBack() {
            @Override
            public void onClick(DiscoveryComment entity,View v) {
            }
        });
        dataListView.setAdapter(dataListAdapter);
        // dataList was just created in init, so it is always empty here and the list stays hidden
        // until a load succeeds.
        if (dataList.isEmpty()) {
            dataListView.setVisibility(View.GONE);
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
        
        initContentData();
    }
    
    /**
     * 初始化内容
     */
    private void initContentData(){
        // The loading bar stays up until onFinish calls onLoadDataFinish, which hides it.
        promptView.showLoaddingBar();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestData();
            }
        }, 500);
    }
    
    /**
     * 获取最新数据
     */
    private void getLatestData() {
        // Created once and reused by refresh and load-more. page() sets the page on this shared
        // object before each doPost.
        if (discoveryCommentDataRequest == null) {
            discoveryCommentDataRequest = new DiscoveryCommentDataRequest(context);
        }
        discoveryCommentDataRequest
                .page(1)
                .doPost(new DiscoveryCommentRequestBean("" + entity.getId()), new DiscoveryCommentDataRequest.ResponseCallback() {
                    @Override
                    public void onFinish() {
                        // 加载完成
                        onLoadDataFinish();
                    }

                    @Override
                    public void onError(String msg) {
                        onLoadDataError();
                    }

                    @Override
                    public void onSuccess(List<DiscoveryComment> resultEntity, int count) {
                        // A refreshed page replaces the list, unlike load-more, which appends.
                        onUpdateSuccess(resultEntity, count);
                    }
                });
    }
    
    /**
     * 获取更多数据
     *
     * @param pageIndex
     */
    private void getMoreData(int pageIndex) {
        if (discoveryCommentDataRequest == null) {
            discoveryCommentDataRequest = new DiscoveryCommentDataRequest(context);
        }
        discoveryCommentDataRequest
                .page(pageIndex)
                .doPost(new DiscoveryCommentRequestBean("" + entity.getId()), new DiscoveryCommentDataRequest.ResponseCallback() {
                    @Override
                    public void onFinish() {
                        // 加载完成
                        onLoadDataFinish();
                    }

                    @Override
                    public void onError(String msg) {
                        onLoadDataError();
                    }

                    @Override
                    public void onSuccess(List<DiscoveryComment> resultEntity, int count) {
                        onLoadMoreSuccess(resultEntity, count);
                    }
                });
    }
    
    private void onUpdateSuccess(List<DiscoveryComment> resultEntity, int count) {
        // A null result keeps the current items and currentPage. An empty non-null list clears the
        // items, and the empty prompt is shown below.
        if (null != resultEntity) {
            dataList.clear() ;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        }

        // Checks the adapter instead of the result, so a null result keeps the list visible as
        // long as earlier items remain.
        if (dataListAdapter.isEmpty()) {
            // 显示提示
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadMoreSuccess(List<DiscoveryComment> resultEntity, int count) {
        // An empty or null page does not advance currentPage, so the next load-more asks for the
        // same page again. With currentPage 3, an empty reply shows the toast, currentPage stays
        // 3, and the next attempt requests page 4 once more.
        if (resultEntity != null && resultEntity.size() > 0) {
            currentPage++;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(context).showToast(R.string.no_more_data);
        }
    }

    /**
     * Shared by refresh and load-more, so it stops both indicators whichever one was running.
     */
    private void onLoadDataFinish() {
        promptView.hidePrompt();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    private void onLoadDataError() {
        // The error prompt appears only while the list is hidden. When items are already shown, a
        // failed request leaves them on screen with no prompt.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Cancels HTTP requests tied to this context and then releases the shared request object.
        MyApp.getInstance().cancelHttpRequest(context);
        if (discoveryCommentDataRequest != null) {
            discoveryCommentDataRequest.onDestory();
        }
        // Removing every pending post keeps a delayed getLatestData or getMoreData from running
        // after the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
