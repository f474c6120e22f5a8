/*
 * Lists the users who praised a dynamic. The Dynamic object arrives as the serializable extra
 * "dynamicData" and supplies the first page of praises and the count in the title. The adapter
 * works directly on entity.getPraiseList(), so each load changes that list in place and then
 * notifies the adapter. Refresh replaces the list with page 1, and load-more merges page
 * currentPage + 1; both start after a 500 ms delay and also rewrite the dynamic's praise count and
 * the title. Tapping a row opens that user's personal page, and tapping the error or empty prompt
 * retries page 1.
 */
package com.dm.liuliu.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.PraiseListAdapter;
import com.dm.liuliu.common.request.bean.PraiseDataRequestBean;
import com.dm.liuliu.common.request.impl.DynamicPraiseDataRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.entity.Praise;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;

import java.util.List;

public class DynamicPraiseListActivity extends CustomBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Handler handler;
	private Dynamic entity;
	private PromptView promptView;
	private SwipeToLoadLayout swipeToLoadLayout;
	private ListView dataListView;
	private PraiseListAdapter dataListAdapter; 
	
	private Toolbar toolbar;
	private View toolbarBack;
	private TextView toolbarTitle;
	
	private DynamicPraiseDataRequest praiseDataRequest;
	/**
	 * The page most recently merged into the list. It is set back to 1 by a refresh and raised
	 * only when a load-more brings rows.
	 */
	private int currentPage = 1;
	
	@Override
	protected void onDestroy() {
		// Cancelling requests and removing pending handler posts stops delayed or in-flight loads
		// from touching the views after destroy.
		MyApp.getInstance().cancelHttpRequest(this);
		if(praiseDataRequest!=null){
			praiseDataRequest.onDestory();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_praise_list);
		AppHelper.initActivityStyle(this);
		// The order matters: init must load entity before initToolbar reads its praise count, and
		// initView must find dataListView before setViewData binds the adapter.
		init();
		initToolbar();
		initView();
		setViewData();
	}
	
	private void init(){
		handler = new Handler();
		// getExtras must be non-null and carry a Dynamic under "dynamicData"; entity is read only
		// here, so a later onNewIntent does not change the dynamic shown.
		entity = (Dynamic) getIntent().getExtras().getSerializable("dynamicData");
	}
	
	private void initView(){
		promptView = (PromptView)findViewById(R.id.promptView);
		promptView.setOnClickCallback(new PromptView.OnClickCallback() {
			@Override
			public void onErrorPromptClick(View v) {
				// Both prompt taps take the same retry path: show the loading bar, then load page
				// 1 after 500 ms.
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
            	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getMoreData(currentPage + 1);
					}
				},500L);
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
				},500L);
            }
		});
        
        dataListView = (ListView)findViewById(R.id.swipe_target);
        dataListView.setOnItemClickListener(this);
	}
	
	private void setViewData(){
		// No request is made at start, so the screen first shows whatever praise list came in with
		// the extra.
		dataListAdapter = new PraiseListAdapter(this, entity.getPraiseList());
		dataListView.setAdapter(dataListAdapter);
	}
	
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

	    toolbar.setTitle("");
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    
	    toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
	    // The title format is filled with the dynamic's praise count; onUpdateSuccess and
	    // onLoadMoreSuccess rewrite it with the count from the server.
	    toolbarTitle.setText(String.format(getString(R.string.title_activity_praise_list), entity.getPraise()));
	    
	    toolbarBack = (View)toolbar.findViewById(R.id.toolbar_back);
	    toolbarBack.setOnClickListener(this);
	    toolbarBack.setVisibility(View.VISIBLE);
	}
	
	private void getLatestData(){
		if(praiseDataRequest==null){
			praiseDataRequest = new DynamicPraiseDataRequest(this);
		}
		PraiseDataRequestBean bean = new PraiseDataRequestBean(""+entity.getId(), false);
		praiseDataRequest.page(1).doPost(bean, new DynamicPraiseDataRequest.ResponseCallback() {
			@Override
			public void onSuccess(List<Praise> resultEntity, int count) {
				onUpdateSuccess(resultEntity, count);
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
	
	private void getMoreData(int pageIndex){
		if(praiseDataRequest==null){
			praiseDataRequest = new DynamicPraiseDataRequest(this);
		}
		PraiseDataRequestBean bean = new PraiseDataRequestBean(""+entity.getId(), false);
		praiseDataRequest.page(pageIndex).doPost(bean, new DynamicPraiseDataRequest.ResponseCallback() {
			@Override
			public void onSuccess(List<Praise> resultEntity, int count) {
				onLoadMoreSuccess(resultEntity, count);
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
	
	private void onUpdateSuccess(List<Praise> resultEntity, int count){
		if(resultEntity!=null){
			// The server's count replaces the local praise count. Because entity is the object the
			// adapter reads from, the list and title stay in step.
			entity.setPraise(count);
			toolbarTitle.setText(String.format(getString(R.string.title_activity_praise_list), entity.getPraise()));
			
			entity.getPraiseList().clear();
			entity.getPraiseList().addAll(resultEntity);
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
	
	private void onLoadMoreSuccess(List<Praise> resultEntity, int count){
		if(resultEntity!=null && resultEntity.size()>0){
			entity.setPraise(count);
			toolbarTitle.setText(String.format(getString(R.string.title_activity_praise_list), entity.getPraise()));
			
			// Rows that equal a new one (by Praise.equals) are removed first, so overlapping pages
			// do not stack duplicates. For example, [A,B,C] merged with page [B,D] becomes
			// [A,C,B,D].
			entity.getPraiseList().removeAll(resultEntity);
			entity.getPraiseList().addAll(resultEntity);			
			currentPage++;
        	dataListAdapter.notifyDataSetChanged();
        }else{
        	ToastHelper.getInstance(this).showToast(R.string.no_more_data);
        }
	}
	
	private void onLoadDataFinish(){
		promptView.hidePrompt();
		swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
	}
	
	private void onLoadDataError(){
		if(entity.getPraiseList().isEmpty()){
			dataListView.setVisibility(View.GONE);
			promptView.showErrorView();
		}else{
			dataListView.setVisibility(View.VISIBLE);
		}
		if(dataListView.getVisibility()==View.GONE){
			promptView.showErrorView();
		}
	}
	
	/**
	 * Shows the loading bar, then reloads page 1 after 500 ms through the same path as
	 * pull-to-refresh.
	 */
	private void initContentData(){
		promptView.showLoaddingBar();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getLatestData();
			}
		},500L);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(DynamicPraiseListActivity.this, PersonalPageActivity.class);
		Bundle bundle = new Bundle();
		// The uid is sent as a String under "uid", the key PersonalPageActivity is also given from
		// the search screen.
		bundle.putString("uid", ""+entity.getPraiseList().get(position).getUid());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
