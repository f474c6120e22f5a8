/*
 * Shows the users the signed-in user follows in a paged, pull-to-refresh list and lets the user
 * unfollow any of them. onCreate builds state, toolbar, views and adapter, then loads page 1 at
 * once. Refresh and load-more share one FollowUserDataRequest whose callbacks either replace
 * dataList or append to it and advance currentPage. An unfollow tap posts a
 * CancelFollowUserRequest, sets the entry's following flag to "0" and sends a local
 * "cancelFollowed" broadcast. MyBroadcastReceiver applies "followed" and "cancelFollowed"
 * broadcasts from any screen to the matching rows.
 */
package com.dm.liuliu.module.person.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.OtherUserListAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.CancelFollowRequestBean;
import com.dm.liuliu.common.request.bean.FollowUserDataRequestBean;
import com.dm.liuliu.common.request.impl.CancelFollowUserRequest;
import com.dm.liuliu.common.request.impl.FollowUserDataRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.UserBase;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己关注的人的列表的页面.
 */
@SuppressLint("NewApi")
public class SelfFollowListActivity extends CustomBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Kept so onDestroy can hand this activity to MyApp's cancelHttpRequest.
	 */
	private Context context;
	private Toolbar toolbar;
	private TextView toolbarTitle;
	private View toolbarBack;
	private PromptView promptView;
	private SwipeToLoadLayout swipeToLoadLayout;
	private ListView dataListView;
	private OtherUserListAdapter dataListAdapter;
	/**
	 * Shared by reference with the adapter. It is only cleared or appended to in place and then
	 * followed by notifyDataSetChanged; reassigning it would detach the adapter.
	 */
	private List<UserBase> dataList;
	/**
	 * Last page loaded. Load-more requests currentPage + 1 and advances only when rows return; for
	 * example, page 1 shown leads to a request for 2, which sets it to 2 if non-empty. Refresh
	 * resets it to 1.
	 */
	private int currentPage = 1;
	private Handler handler;
	/**
	 * Created lazily by whichever load runs first and reused by both refresh and load-more.
	 */
	private FollowUserDataRequest followUserDataRequest;
	/**
	 * Created on the first unfollow tap; onDestroy releases it only if it exists.
	 */
	private CancelFollowUserRequest cancelFollowUserRequest;
	private MyBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_following_list);
		AppHelper.initActivityStyle(this);
		// Must come first because dataList, handler and the receiver are used by the steps that
		// follow.
		init();
		this.initToolbar();
		this.initView();
		this.setViewData();
		this.initContentData();
	}

	@Override
	protected void onDestroy() {
		MyApp.getInstance().cancelHttpRequest(context);
		// Removes any load still waiting on its 500 ms delay so it cannot touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		// Pairs with the registration in init.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		if (cancelFollowUserRequest != null) {
			cancelFollowUserRequest.onDestory();
		}
		if (followUserDataRequest != null) {
			followUserDataRequest.onDestory();
		}
		super.onDestroy();
	}

	private void init() {
		context = this;
		dataList = new ArrayList<>();
		handler = new Handler();
		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("followed");
		// These actions must match those sent when an unfollow succeeds here and when a follow
		// succeeds on the fans screen.
		intentFilter.addAction("cancelFollowed");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				intentFilter);
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 隐藏一开始显示的应用名
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// Back is handled by the custom toolbar_back view.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_follow);
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		toolbarBack.setVisibility(View.VISIBLE);
		toolbarBack.setOnClickListener(this);
	}

	private void initView() {
		promptView = (PromptView) findViewById(R.id.promptView);
		promptView.setOnClickCallback(new PromptView.OnClickCallback() {

			@Override
			public void onErrorPromptClick(View view) {
				// Both prompt taps restart the load from page 1.
				initContentData();
			}

			@Override
			public void onEmptyPromptClick(View view) {
				initContentData();
			}
		});

		swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					public void run() {
						// currentPage is read when the delayed task runs, so it reflects the last
						// completed load.
						getMoreData(currentPage + 1);
					}
				}, 500);
			}
		});
		swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					public void run() {
						getLatestData();
					}
				}, 500);
			}
		});

		// SwipeToLoadLayout expects its scrolling child to have the id swipe_target.
		dataListView = (ListView) findViewById(R.id.swipe_target);
		dataListView.setOnItemClickListener(this);
	}

	private void setViewData() {
		dataListAdapter = new OtherUserListAdapter(this, dataList,
				new OtherUserListAdapter.OnClickCallback() {
					@Override
					public void onClick(final UserBase entity, View view) {
						switch (view.getId()) {
						case R.id.otheruser_item_tag_container:
							// Only entries flagged "1" send an unfollow. After success the entry
							// stays in the list with "0", and tapping it again does nothing.
							if ("1".equals(entity.getFollowing())) {
								final Dialog loadingDialog = AppHelper
										.initLoadingDialog(
												SelfFollowListActivity.this,
												R.string.submiting);
								loadingDialog.show();
								if (null == cancelFollowUserRequest) {
									cancelFollowUserRequest = new CancelFollowUserRequest(
											SelfFollowListActivity.this);
								}
								cancelFollowUserRequest.doPost(
										new CancelFollowRequestBean(""
												+ entity.getUid(), "person"),
										new MsgResponseCallback() {
											@Override
											public void onSuccess(String msg) {
												// Updated before broadcasting; this activity's own
												// receiver then sets "0" again, which changes
												// nothing.
												entity.setFollowing("0");
												dataListAdapter
														.notifyDataSetChanged();
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putInt("uid",
														entity.getUid());
												intent.putExtras(bundle);
												intent.setAction("cancelFollowed");
												LocalBroadcastManager
														.getInstance(
																SelfFollowListActivity.this)
														.sendBroadcast(intent);
												super.onSuccess(msg);
											}

											@Override
											public void onError(String msg) {
												super.onError(msg);
											}

											@Override
											public void onFinish() {
												// The dialog captured for this tap is closed here
												// rather than in onSuccess or onError.
												loadingDialog.dismiss();
												super.onFinish();
											}
										});
							}
							break;
						default:
							break;
						}
					}
				});
		dataListView.setAdapter(dataListAdapter);
		// The list starts empty and hidden; onLoadDataError uses that GONE state to choose the
		// error view.
		if (dataList.isEmpty()) {
			dataListView.setVisibility(View.GONE);
		} else {
			dataListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null result keeps the current rows and page. An empty one clears the list and leads to the
	 * empty prompt below.
	 */
	private void onUpdateSuccess(List<UserBase> resultEntity) {
		if (resultEntity != null) {
            dataList.clear();
			dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
			// 设置当前页面为1
			currentPage = 1;
		}
		// Checks the adapter, not the result, so a null result with rows already loaded keeps the
		// list visible.
		if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
			promptView.showEmptyView();
		} else {
            dataListView.setVisibility(View.VISIBLE);
		}
	}

	private void onLoadMoreSuccess(List<UserBase> resultEntity) {
		// With no new rows currentPage stays put, so the next load-more asks for the same page.
		if (resultEntity != null && resultEntity.size() > 0) {
			currentPage++;
			dataList.addAll(resultEntity);
			dataListAdapter.notifyDataSetChanged();
		} else {
			ToastHelper.getInstance(this).showToast(R.string.no_more_data);
		}
	}

	/**
	 * Runs for both refresh and load-more and clears both spinners, whichever gesture started the
	 * load.
	 */
	private void onLoadDataFinish() {
        promptView.hidePrompt();
		swipeToLoadLayout.setRefreshing(false);
		swipeToLoadLayout.setLoadingMore(false);
	}

	private void onLoadDataError() {
		// Failure shows the error view only when the list is hidden; with rows on screen it only
		// ends the spinners.
		if (dataListView.getVisibility() == View.GONE) {
			promptView.showErrorView();
		}
	}

	private void initContentData() {
		promptView.showLoaddingBar();
		// Unlike the scroll gestures, the first load and the prompt retries start immediately with
		// no 500 ms delay.
		this.getLatestData();
	}

	private void getLatestData() {
		if (null == followUserDataRequest) {
			followUserDataRequest = new FollowUserDataRequest(this);
		}
		followUserDataRequest
				.page(1)
				.doPost(
						new FollowUserDataRequestBean(""
								+ MyApp.getInstance().getUser_2().getUid(),
								false),
						new FollowUserDataRequest.ResponseCallback() {
							@Override
							public void onFinish() {
								onLoadDataFinish();
							}

							@Override
							public void onError(String msg) {
								onLoadDataError();
							}

							@Override
							public void onSuccess(List<UserBase> resultEntity) {
								onUpdateSuccess(resultEntity);
							}
						});
	}

	private void getMoreData(int index) {
		if (null == followUserDataRequest) {
			followUserDataRequest = new FollowUserDataRequest(this);
		}
		followUserDataRequest
				.page(index)
				.doPost(
						new FollowUserDataRequestBean(""
								+ MyApp.getInstance().getUser_2().getUid(),
								false),
						new FollowUserDataRequest.ResponseCallback() {
							@Override
							public void onFinish() {
								onLoadDataFinish();
							}

							@Override
							public void onError(String msg) {
								onLoadDataError();
							}

							@Override
							public void onSuccess(List<UserBase> resultEntity) {
								onLoadMoreSuccess(resultEntity);
							}
						});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, PersonalPageActivity.class);
		Bundle bundle = new Bundle();
		// The uid is passed as a String here, while broadcasts carry it as an int.
		bundle.putString("uid", "" + dataList.get(position).getUid());
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("followed".equals(intent.getAction())) {
				// All entries with this uid get the new flag, and the adapter is refreshed whether
				// or not any matched.
				int uid = intent.getExtras().getInt("uid");
				for (UserBase item : dataList) {
					if (uid == item.getUid()) {
						item.setFollowing("1");
					}
				}
                dataListAdapter.notifyDataSetChanged();

			} else if ("cancelFollowed".equals(intent.getAction())) {
				int uid = intent.getExtras().getInt("uid");
				for (UserBase item : dataList) {
					if (uid == item.getUid()) {
						item.setFollowing("0");
					}
				}
                dataListAdapter.notifyDataSetChanged();
			}
		}
	}

}
