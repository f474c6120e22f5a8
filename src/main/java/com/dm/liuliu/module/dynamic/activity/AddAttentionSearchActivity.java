/*
 * Lets the user search for other users and follow them. A query from CustomSearchView clears the
 * list, shows a loading bar and requests page 1 from SearchPersonRequest. Pulling up requests the
 * next page after a 500 ms delay, and results are kept in dataList, which OtherUserListAdapter
 * renders. Tapping an avatar opens that user's personal page; tapping the follow tag posts a
 * FollowUserRequest and, on success, marks the row followed and sends a local "followed"
 * broadcast. A local receiver applies "followed" and "cancelFollowed" broadcasts to matching rows,
 * so follow changes made on other screens show here too.
 */
package com.dm.liuliu.module.dynamic.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.OtherUserListAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.FollowUserRequestBean;
import com.dm.liuliu.common.request.bean.OtherUserSearchRequestBean;
import com.dm.liuliu.common.request.impl.FollowUserRequest;
import com.dm.liuliu.common.request.impl.NearbyPersonRequest;
import com.dm.liuliu.common.request.impl.SearchPersonRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.CustomSearchView;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.UserBase;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 关注查询
 * */
public class AddAttentionSearchActivity extends CustomBaseActivity implements View.OnClickListener{
	/**
	 * The last submitted query, reused by load-more and refresh so that later pages belong to the
	 * query the list already shows.
	 */
	private String content;
	private Context context;
	private Handler handler;
	
	private View toolbarLayout;
	private View toolbarSearchLayout;
	private View toolbarSearchCancel;
	private Toolbar toolbar;
	private CustomSearchView searchView;
	
	private PromptView promptView;
	private SwipeToLoadLayout swipeToLoadLayout;
	private ListView dataListView;
	private OtherUserListAdapter dataListAdapter;
	private TextView searchResultText;
	
	private List<UserBase> dataList;
	/**
	 * Highest page merged into dataList: reset to 1 by a fresh result and raised only when a
	 * load-more brings rows. For example, if page 2 comes back empty, currentPage stays 1 and the
	 * next pull asks for page 2 again.
	 */
	private int currentPage = 1;
	/**
	 * Both request objects are built lazily on first use and then reused; onDestroy releases
	 * whichever ones exist.
	 */
	private FollowUserRequest followUserRequest;
	private SearchPersonRequest personSearchRequest;
	
	private String searchPromptFormat;
	private MyBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_attention_search);
		
		AppHelper.initActivityStyle(this);
		init();
		initToolbar();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Teardown cancels HTTP requests tied to this context, drops delayed load runnables that
		// have not yet run, and unregisters the receiver, so no callback reaches the views after
		// destroy.
		MyApp.getInstance().cancelHttpRequest(context);
		handler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		
		if(followUserRequest!=null){
			followUserRequest.onDestory();
		}
		if(personSearchRequest!=null){
			personSearchRequest.onDestory();
		}
		super.onDestroy();
	}
	
	private void init(){
		// Kept so that onDestroy can cancel the HTTP requests registered under this activity.
		context = this;
		handler = new Handler();
		
	    dataList = new ArrayList<UserBase>();
	    searchPromptFormat = getResources().getString(R.string.search_prompt);
	    
	    receiver = new MyBroadcastReceiver();
	    // LocalBroadcastManager delivers only intents sent through the same manager inside this
	    // app's process; the registration lasts until onDestroy.
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("followed");
	    intentFilter.addAction("cancelFollowed");
	    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		// The toolbar layout holds both a plain bar and a search bar; this screen hides the plain
		// one and shows the search one.
		toolbarLayout = (View)toolbar.findViewById(R.id.toolbar_layout);
	    toolbarLayout.setVisibility(View.GONE);
	    toolbarSearchLayout = (View)toolbar.findViewById(R.id.toolbar_search_layout);
	    toolbarSearchLayout.setVisibility(View.VISIBLE);
	    toolbarSearchCancel = findViewById(R.id.toolbar_search_cancel);
	    toolbarSearchCancel.setOnClickListener(this);
	    
	    searchView = (CustomSearchView) findViewById(R.id.toolbar_searchview);
	    searchView.setSearchViewListener(new CustomSearchView.SearchViewListener() {
			
			@Override
			public void onSearch(String str) {
				// Old rows are cleared before the request so that results of the previous query
				// never sit under the new one.
				clearDataAndResetView();
				promptView.showLoaddingBar();
				
				content = str;
				
				// The count line stays hidden until onUpdateSuccess or onLoadDataError fills it in
				// for the new query.
				hideSearchResultText();
				
				getLatestData(content);
			}
			
			@Override
			public void onRefreshAutoComplete(String str) {
			}
		});
	    
	    //弹出键盘
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	private void initView() {
		searchResultText = (TextView)findViewById(R.id.search_result_prompt);
		promptView = (PromptView)findViewById(R.id.promptView);

		dataListView = (ListView)findViewById(R.id.swipe_target);
		
		swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setRefreshEnabled(false);
		
		swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            	// currentPage is read when the runnable runs, 500 ms later, not when the pull
            	// starts.
            	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getMoreData(currentPage + 1, content);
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
						getLatestData(content);
					}
				},500L);
            }
		});
        
        // The adapter works directly on dataList, so every change to dataList must be followed by
        // notifyDataSetChanged.
        dataListAdapter = new OtherUserListAdapter(this, dataList, new OtherUserListAdapter.OnClickCallback() {
			@Override
			public void onClick(final UserBase entity, View v) {
				switch(v.getId()){
				case R.id.otheruser_item_image://点击头像
					Intent intent = new Intent(AddAttentionSearchActivity.this, PersonalPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", ""+entity.getUid());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.id.otheruser_item_tag_container://点击关注
					// The loading dialog is dismissed only in onFinish, not in onSuccess or
					// onError.
					final Dialog dialog = AppHelper.initLoadingDialog(AddAttentionSearchActivity.this, R.string.submiting);
					dialog.show();
					
					if(followUserRequest==null){
						followUserRequest = new FollowUserRequest(AddAttentionSearchActivity.this);
					}
					followUserRequest.doPost(new FollowUserRequestBean(entity.getUid()), 
							new MsgResponseCallback(){
								@Override
								public void onSuccess(String msg) {
									// The row is marked followed right away. The broadcast below
									// also reaches this activity's own receiver, which sets the
									// same "1" on every row with this uid.
									entity.setFollowing("1");
									dataListAdapter.notifyDataSetChanged();
									
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// The uid goes out as an int here, matching getInt("uid") in
									// MyBroadcastReceiver. The avatar click instead passes it as a
									// String.
									bundle.putInt("uid", entity.getUid());
									intent.putExtras(bundle);
									intent.setAction("followed");
									LocalBroadcastManager.getInstance(AddAttentionSearchActivity.this).sendBroadcast(intent);
									super.onSuccess(msg);
								}

								@Override
								public void onError(String msg) {
									super.onError(msg);
								}

								@Override
								public void onFinish() {
									dialog.dismiss();
									super.onFinish();
								}
					});
					break;
				default:
					break;
				}
				
			}
		});
        dataListView.setAdapter(dataListAdapter);
	}
	
	private void clearDataAndResetView(){
		dataList.clear();
        dataListAdapter.notifyDataSetChanged();
        dataListView.setVisibility(View.GONE);
	}
	
	/**
	 * Requests page pageIndex for key; onLoadMoreSuccess appends the rows and moves currentPage
	 * on.
	 */
	private void getMoreData(int pageIndex, String key){
		if(personSearchRequest==null){
			personSearchRequest = new SearchPersonRequest(this);
		}
		OtherUserSearchRequestBean bean = new OtherUserSearchRequestBean(key);
		personSearchRequest.page(pageIndex).doPost(bean, new NearbyPersonRequest.ResponseCallback() {
			@Override
			public void onSuccess(List<UserBase> resultEntity, int count) {
				onLoadMoreSuccess(resultEntity, count);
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
     * Always asks for page 1; onUpdateSuccess replaces the list with the result.
     */
    private void getLatestData(String key){
    	if(personSearchRequest==null){
			personSearchRequest = new SearchPersonRequest(this);
		}
		OtherUserSearchRequestBean bean = new OtherUserSearchRequestBean(key);
		personSearchRequest.page(1).doPost(bean, new com.dm.liuliu.common.request.impl.SearchPersonRequest.ResponseCallback() {
			@Override
			public void onSuccess(List<UserBase> resultEntity, int count) {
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
	
	/**
	 * The count is shown even when the list is null. A null list leaves dataList and currentPage
	 * as they were. An empty adapter hides the list and shows the empty prompt, so a result of 0
	 * shows both "0" and the empty view.
	 */
	private void onUpdateSuccess(List<UserBase> resultEntity, int count){
		showSearchResultCount(count);
		
		if(resultEntity!=null){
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
	 * Rows are appended without removing duplicates. An empty or null page only shows the
	 * no-more-data toast.
	 */
	private void onLoadMoreSuccess(List<UserBase> resultEntity, int count){
		if(resultEntity!=null && resultEntity.size()>0){
			currentPage++;
			dataList.addAll(resultEntity);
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
	
	/**
	 * On error the count line reads 0, but rows already loaded stay visible; only an empty list
	 * switches to the error view.
	 */
	private void onLoadDataError(){
		showSearchResultCount(0);
		if(dataList.isEmpty()){
            dataListView.setVisibility(View.GONE);
            promptView.showErrorView();
        }else{
            dataListView.setVisibility(View.VISIBLE);
        }
	}
	
	public void showSearchResultCount(int count){
		searchResultText.setText(String.format(searchPromptFormat, count));
		searchResultText.setVisibility(View.VISIBLE);
	}
	
	public void hideSearchResultText(){
		searchResultText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.toolbar_search_cancel:
			//关闭键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the search field's window token before finish.
			imm.hideSoftInputFromWindow(searchView.getEditText().getWindowToken(), 0);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * For either action, every row whose uid matches gets its following flag set ("1" for
	 * followed, "0" for cancelled), because the same user may appear in the list more than once.
	 * Other actions are ignored, and the adapter is refreshed even when no row matches.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			if("followed".equals(intent.getAction())){
				int uid = intent.getExtras().getInt("uid");
				for(UserBase entity : dataList){
					if(uid == entity.getUid()){
						entity.setFollowing("1");
					}
				}
				dataListAdapter.notifyDataSetChanged();
			}else if("cancelFollowed".equals(intent.getAction())){
				int uid = intent.getExtras().getInt("uid");
				for(UserBase entity : dataList){
					if(uid == entity.getUid()){
						entity.setFollowing("0");
					}
				}
				dataListAdapter.notifyDataSetChanged();
			}
		}
	}
}
