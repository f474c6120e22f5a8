/*
 * Shows the signed-in user's fans in a paged, pull-to-refresh list and lets the user follow any
 * fan not yet followed. onCreate builds state, toolbar, views and adapter in that order, then
 * starts a delayed first load. Refresh and load-more both go through one FansDataRequest, whose
 * callbacks either replace dataList with page 1 or append a later page and advance currentPage. A
 * follow tap posts a FollowUserRequest, marks the entry followed and sends a local "followed"
 * broadcast. MyBroadcastReceiver listens for "followed" and "cancelFollowed" so follow changes
 * made on any screen update the matching rows here.
 */
package com.dm.liuliu.module.person.activity;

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
import com.dm.liuliu.common.request.bean.FollowUserDataRequestBean;
import com.dm.liuliu.common.request.bean.FollowUserRequestBean;
import com.dm.liuliu.common.request.impl.FansDataRequest;
import com.dm.liuliu.common.request.impl.FollowUserDataRequest;
import com.dm.liuliu.common.request.impl.FollowUserRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.UserBase;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;

import java.util.ArrayList;
import java.util.List;

public class SelfFansListActivity extends CustomBaseActivity implements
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

	private FansDataRequest fansDataRequest;
	private OtherUserListAdapter dataListAdapter;
	/**
	 * The same list instance is handed to the adapter, so it is only changed in place (clear,
	 * addAll) and then announced with notifyDataSetChanged; assigning a new list would leave the
	 * adapter showing the old one.
	 */
	private List<UserBase> dataList;
	/**
	 * Last page loaded successfully. Load-more asks for currentPage + 1 and advances only on a
	 * non-empty result; for example from 1 it requests 2, becomes 2 if rows come back and stays 1
	 * if none do. A refresh resets it to 1.
	 */
	private int currentPage = 1;
	private Handler handler;
	/**
	 * Created on the first follow tap and reused for later taps, so onDestroy releases it only if
	 * it exists.
	 */
	private FollowUserRequest followUserRequest;
	private MyBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_list);
		AppHelper.initActivityStyle(this);
		// Must run first: dataList, handler and the receiver are used by setViewData, the scroll
		// listeners and initContentData.
		init();
		this.initToolbar();
		this.initView();
		this.setViewData();
		this.initContentData();
	}

	@Override
	protected void onDestroy() {
		MyApp.getInstance().cancelHttpRequest(context);
		if (followUserRequest != null) {
			followUserRequest.onDestory();
		}
		// Drops any load still waiting out its 500 ms delay, so getLatestData or getMoreData
		// cannot run after the views are gone.
		handler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void init() {
		context = this;
		dataList = new ArrayList<>();
		handler = new Handler();
		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These action strings must match the ones set when a follow succeeds here and when an
		// unfollow succeeds on the follow-list screen.
		intentFilter.addAction("followed");
		intentFilter.addAction("cancelFollowed");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				intentFilter);
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 隐藏一开始显示的应用名
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// Back navigation is handled by the custom toolbar_back view, not the action bar's up
		// arrow.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_fans);
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		toolbarBack.setVisibility(View.VISIBLE);
		toolbarBack.setOnClickListener(this);
	}

	private void initView() {
		promptView = (PromptView) findViewById(R.id.promptView);
		promptView.setOnClickCallback(new PromptView.OnClickCallback() {

			@Override
			public void onErrorPromptClick(View view) {
				// Both prompt taps restart a full load from page 1.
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
				// The page number is read when the delayed task runs, not when the gesture starts.
				handler.postDelayed(new Runnable() {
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
					public void run() {
						getLatestData();
					}
				}, 500);
			}
		});

		// SwipeToLoadLayout expects its scrolling child to carry the id swipe_target.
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
							// Only fans whose following flag is not "1" trigger a request; tapping
							// an already-followed fan does nothing on this screen.
							if (!("1".equals(entity.getFollowing()))) {
								final Dialog loadingDialog = AppHelper
										.initLoadingDialog(
												SelfFansListActivity.this,
												R.string.submiting);
								loadingDialog.show();
								if (null == followUserRequest) {
									followUserRequest = new FollowUserRequest(
											SelfFansListActivity.this);
								}
								followUserRequest.doPost(
										new FollowUserRequestBean(entity
												.getUid()),
										new MsgResponseCallback() {
											@Override
											public void onSuccess(String msg) {
												// The local entry is updated at once. This
												// activity's own receiver also gets the broadcast
												// and sets the same flag again, which changes
												// nothing.
												entity.setFollowing("1");
												dataListAdapter
														.notifyDataSetChanged();
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putInt("uid",
														entity.getUid());
												intent.putExtras(bundle);
												intent.setAction("followed");
												LocalBroadcastManager
														.getInstance(
																SelfFansListActivity.this)
														.sendBroadcast(intent);
												super.onSuccess(msg);
											}

											@Override
											public void onError(String msg) {
												super.onError(msg);
											}

											@Override
											public void onFinish() {
												// The dialog captured above is closed here rather
												// than in onSuccess or onError.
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
		// At setup dataList is still empty, so the list starts hidden; onLoadDataError relies on
		// that GONE state to decide whether to show the error view.
		if (dataList.isEmpty()) {
			dataListView.setVisibility(View.GONE);
		} else {
			dataListView.setVisibility(View.VISIBLE);
		}
	}

	private void initContentData() {
		// The loading bar is hidden again by onLoadDataFinish once the request ends.
		promptView.showLoaddingBar();
		handler.postDelayed(new Runnable() {
			public void run() {
				getLatestData();
			}
		}, 500);
	}

	/**
	 * 获取最新的数据
	 */
	private void getLatestData() {
		if (null == fansDataRequest) {
			fansDataRequest = new FansDataRequest(this);
		}
		fansDataRequest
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

	/**
	 * 获取后续的数据，因为已经加载完成第一页
	 */
	private void getMoreData(int index) {
		if (null == fansDataRequest) {
			fansDataRequest = new FansDataRequest(this);
		}
		fansDataRequest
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

	/**
	 * A null result keeps the old rows and page number. An empty result clears the list, and the
	 * emptiness check below then shows the empty prompt.
	 */
	private void onUpdateSuccess(List<UserBase> resultEntity) {
		if (resultEntity != null) {
			dataList.clear();
			dataList.addAll(resultEntity);
			dataListAdapter.notifyDataSetChanged();
			// 设置当前页面为1
			currentPage = 1;
		}
		// Tests the adapter rather than the result, so after a null result with rows already
		// present the list stays visible.
		if (dataListAdapter.isEmpty()) {
			dataListView.setVisibility(View.GONE);
			promptView.showEmptyView();
		} else {
			dataListView.setVisibility(View.VISIBLE);
		}
	}

	private void onLoadMoreSuccess(List<UserBase> resultEntity) {
		// An empty or null page leaves currentPage unchanged, so the next pull asks for the same
		// page again.
		if (resultEntity != null && resultEntity.size() > 0) {
			currentPage++;
			dataList.addAll(resultEntity);
			dataListAdapter.notifyDataSetChanged();
		} else {
			ToastHelper.getInstance(this).showToast(R.string.no_more_data);
		}
	}

	/**
	 * Shared by refresh and load-more; both spinners are cleared so whichever gesture is in
	 * progress ends and the layout can be pulled again.
	 */
	private void onLoadDataFinish() {
		promptView.hidePrompt();
		swipeToLoadLayout.setRefreshing(false);
		swipeToLoadLayout.setLoadingMore(false);
	}

	private void onLoadDataError() {
		// The error view replaces the screen only when no rows are shown; if rows are already
		// visible, a failed request only ends the spinners.
		if (dataListView.getVisibility() == View.GONE) {
			promptView.showErrorView();
		}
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
		// The uid goes to the personal page as a String, while follow broadcasts carry it as an
		// int.
		bundle.putString("uid", "" + dataList.get(position).getUid());
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("followed".equals(intent.getAction())) {
				// Every entry with this uid is updated, and the adapter is refreshed even when
				// none match.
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
