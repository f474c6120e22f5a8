/*
 * Shows a pull-to-refresh, paged list of Dynamic items for one catalog tab, and the tab's title
 * decides which server path is used. onCreateView inflates and sets up the view only once.
 * initContentData then waits 500 ms and calls getLatestData, whose result replaces the shared
 * dataList; load-more requests the page after currentPage and appends to it. The adapter callback
 * turns taps inside an item into detail navigation, praise, follow and share actions. A local
 * broadcast receiver keeps the same list in step with publish, update, delete, upload and follow
 * events sent from elsewhere, and onDestroy cancels requests, pending handler posts and that
 * receiver.
 */
package com.dm.liuliu.module.dynamic.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.DynamicListAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.DynamicDataRequestBean;
import com.dm.liuliu.common.request.bean.FollowUserRequestBean;
import com.dm.liuliu.common.request.bean.PraiseRequestBean;
import com.dm.liuliu.common.request.bean.UserInfoRequestBean;
import com.dm.liuliu.common.request.impl.DynamicDataRequest;
import com.dm.liuliu.common.request.impl.DynamicPraiseRequest;
import com.dm.liuliu.common.request.impl.FollowUserRequest;
import com.dm.liuliu.common.request.impl.UserInfoRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.entity.User;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.dynamic.activity.DynamicDetailActivity;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.thirdplatform.utils.ShareEntity;
import com.mitalia.thirdplatform.utils.UmengHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupItemFragment extends CustomBaseFragment {

	/**
	 * Root view kept across onCreateView calls, so the view hierarchy and its loaded data survive
	 * the view being recreated while the fragment instance lives.
	 */
	private View convertView;

	private Activity activity;
	private Context context;
	private String catalogTitle;
	/**
	 * Last page loaded successfully; a refresh resets it to 1, and a load-more raises it only when
	 * that load returns items.
	 */
	private int currentPage = 1; // 当前页面
	private ListView dataListView;
	private DynamicListAdapter dataListAdapter;
	/**
	 * The same list instance is handed to the adapter, so code changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<Dynamic> dataList;
	private DynamicListAdapter.AdapterCallBack dataListAdapterOnClickCallBack;
	private Handler handler;
	/**
	 * These request objects are created lazily on first use and then reused; onDestroy releases
	 * whichever of them exist.
	 */
	private DynamicDataRequest dynamicDataRequest;
	private FollowUserRequest followUserRequest;
	private DynamicPraiseRequest dynamicPraiseRequest;
	private UserInfoRequest userInfoRequest;
	private MyBroadcastReceiver receiver;

	private SwipeToLoadLayout swipeToLoadLayout;
	private PromptView promptView;

	public static GroupItemFragment newInstance(Catalog catalog) {
		GroupItemFragment fragment = new GroupItemFragment();
		Bundle bundle = new Bundle();
		// Only the catalog's name is passed on; onCreateView reads it back as catalogTitle, which
		// selects the endpoint and the broadcast filtering.
		bundle.putString("title", catalog.getName());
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
		MyApp.getInstance().cancelHttpRequest(context);
		// Drops pending delayed runnables (first load, refresh, load-more, delayed delete) so none
		// of them touches views after destruction.
		handler.removeCallbacksAndMessages(null);
		if (followUserRequest != null)
			followUserRequest.onDestory();
		if (dynamicDataRequest != null)
			dynamicDataRequest.onDestory();
		if (dynamicPraiseRequest != null)
			dynamicPraiseRequest.onDestory();
		if (userInfoRequest != null)
			userInfoRequest.onDestory();
		// LocalBroadcastManager.getInstance returns one process-wide instance, so unregistering
		// through getContext matches the registration made through activity in init.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				receiver);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is read on every call, but init and initView run only while convertView is null, so
		// setup and the first load happen once per fragment instance.
		catalogTitle = getArguments().getString("title");
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_group_item,
					container, false);
			init();
			initView();
		}

		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if (parent != null) {
			parent.removeView(convertView);
		}

		return convertView;
	}

	private void init() {
		activity = getActivity();
		context = getContext();
		// Created before initView, which passes this list to the adapter.
		dataList = new ArrayList<Dynamic>();
		receiver = new MyBroadcastReceiver();
		dataListAdapterOnClickCallBack = new DynamicListAdapter.AdapterCallBack() {
			@Override
			public void onClick(final Dynamic entity, final View v) {

				// The action is chosen by the id of the child view that was clicked inside the
				// item.
				switch (v.getId()) {
				case R.id.dynamic_item_top_layout:
					Intent intent = new Intent(activity,
							DynamicDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("dynamicData", entity);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					break;
				case R.id.dynamic_item_btn_praise:
					// Stays disabled until the praise request's onFinish re-enables it, so
					// repeated taps cannot start overlapping requests.
					v.setClickable(false);
					sendPraise(entity, v);
					break;
				case R.id.dynamic_item_btn_comment: {
					Intent intentToDetail = new Intent(activity,
							DynamicDetailActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("dynamicData", entity);
					// Same navigation as the header tap, with an extra autoPop flag set to true
					// for the detail screen.
					b.putBoolean("autoPop", true);
					intentToDetail.putExtras(b);
					activity.startActivity(intentToDetail);
					break;
				}
				case R.id.dynamic_item_tag_attention: {
					// Shown while the follow request runs and dismissed in onFinish.
					final Dialog loadingDialog = AppHelper.initLoadingDialog(
							getContext(), R.string.submiting);
					loadingDialog.show();
					if (followUserRequest == null) {
						followUserRequest = new FollowUserRequest(getContext());
					}
					followUserRequest.doPost(new FollowUserRequestBean(entity
							.getUid()), new MsgResponseCallback() {

						@Override
						public void onSuccess(String msg) {
							// The item is marked locally first; the "followed" broadcast below
							// also reaches this fragment's own receiver, which sets "1" on every
							// other item by the same uid.
							entity.setFollowing("1");
							dataListAdapter.notifyDataSetChanged();

							// 广播关注成功
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("uid", entity.getUid());
							intent.putExtras(bundle);
							intent.setAction("followed");
							LocalBroadcastManager.getInstance(getContext())
									.sendBroadcast(intent);

							super.onSuccess(msg);
						}

						@Override
						public void onError(String msg) {
							super.onError(msg);
						}

						@Override
						public void onFinish() {
							loadingDialog.dismiss();
							super.onFinish();
						}
					});
					break;
				}


				case R.id.dynamic_item_btn_share: {
					// 友盟分享
					ShareEntity share = new ShareEntity()
							.content(entity.getContent())
							.title(context.getString(
									R.string.default_dynamic_share_title,
									entity.getNickname()))
							.url(entity.getShare_url());
					// Cover image: the first picture URL when the list is non-null and non-empty,
					// otherwise the decoded app icon.
					if (entity.getPictures() != null
							&& !entity.getPictures().isEmpty()) {
						share.coverUrl(entity.getPictures().get(0));
					} else {
						share.coverBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.appicon));
					}
					AppHelper.initShareDialog(getActivity(), share,
							new UmengHelper.OnShareItemCallback() {
								@Override
								public void onItemClickCallback(
										View itemView, ShareEntity share) {
									UmengHelper.performShare(getActivity(),
											share, new UmengHelper.OnShareCallback() {
												@Override
												public Dialog onShowDialog() {
													// 显示分享进度条
													Dialog dialog = AppHelper.initLoadingDialog(
															getActivity(),
															R.string.sharing)
															.addButton(
																	R.string.cancel,
																	new CustomDialog.OnActionClickCallback() {
																		@Override
																		public boolean onClickCallback(
																				CustomDialog dialog,
																				View centerView,
																				View responseView) {
																			return false;
																		}
																	});
													dialog.show();
													return dialog;
												}
											});
								}
							}).show();
				}
					break;

				case R.id.dynamic_item_photo_gridview: {
					Intent intentT = new Intent(activity,
							DynamicDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("dynamicData", entity);
					intentT.putExtras(bd);
					activity.startActivity(intentT);

				}
					break;

				default:
					break;

				}
			}

			@Override
			public void onLongClick(Dynamic entity, final View v) {
				// Bottom popup offering copy and cancel for the long-pressed text.
				View view = LayoutInflater.from(getContext()).inflate(R.layout.window_dynamic_text_longclick, null);
				PopupWindowHelper.showBottomPopupWindow(getActivity(), v, view);
				view.findViewById(R.id.pw_btn_copy_text).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Assumes the long-pressed view is a TextView; any other view type would
						// fail this cast when copy is tapped.
						TextView textView = (TextView) v;
						ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						// Plain-text clip with no label, holding the current text of the pressed
						// view.
						ClipData clipData = ClipData.newPlainText(null, textView.getText());
						clip.setPrimaryClip(clipData);
						ToastHelper.getInstance(getContext()).showToast(R.string.copy_text_success);
						PopupWindowHelper.dismissCurrent();
					}
				});
				view.findViewById(R.id.pw_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupWindowHelper.dismissCurrent();
					}
				});
			}
		};
		handler = new Handler();
		// 注册动态及关注相关的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("publishedNewDynamic");
		intentFilter.addAction("updateSingleDynamic");
		intentFilter.addAction("deleteSingleDynamic");
		intentFilter.addAction("uploadFinishDynamic");
		intentFilter.addAction("followed");
		intentFilter.addAction("cancelFollowed");
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
				intentFilter);
	}

	private void initView() {
		promptView = (PromptView) convertView.findViewById(R.id.promptView);
		promptView.setOnClickCallback(new PromptView.OnClickCallback() {
			@Override
			public void onErrorPromptClick(View view) {
				// Tapping either the error or the empty prompt retries the full first-page load.
				initContentData();
			}

			@Override
			public void onEmptyPromptClick(View view) {
				initContentData();
			}
		});

		swipeToLoadLayout = (SwipeToLoadLayout) convertView
				.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// After a 500 ms delay it asks for the page after the last loaded one; for example
				// currentPage 3 requests page 4.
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
		dataListAdapter = new DynamicListAdapter(activity, dataList,
				dataListAdapterOnClickCallBack);
		dataListView.setAdapter(dataListAdapter);
		// The list stays hidden until data arrives, while the prompt view shows loading.
		if (dataListAdapter.isEmpty())
			dataListView.setVisibility(View.GONE);

		initContentData();
	}

	/**
	 * 获取最新的数据
	 */
	private void getLatestData() {

		// 最新的组件数据
		if (getString(R.string.tab_title_dynamic).equals(catalogTitle)) {
			// Path by title: dynamic tab, friend tab, else club. Because the request is built only
			// when null, whichever of getLatestData or getMoreData runs first fixes the path for
			// later calls.
			if (dynamicDataRequest == null)
				dynamicDataRequest = new DynamicDataRequest(getContext(),
						"api/dynamic/index/page/");
		} else if (getString(R.string.tab_title_friend).equals(catalogTitle)) {
			if (dynamicDataRequest == null)
				dynamicDataRequest = new DynamicDataRequest(getContext(),
						"api/Dynamic/FriendsList/page/");
		} else {
			if (dynamicDataRequest == null)
				dynamicDataRequest = new DynamicDataRequest(getContext(),
						"api/dynamic/club/page/");
		}
		final DynamicDataRequestBean bean = new DynamicDataRequestBean("", "",
				1);
		// A refresh always asks for page 1; success goes to onUpdateSuccess, failure to
		// onLoadDataError, and onFinish resets the indicators.
		dynamicDataRequest.page(1).doPost(bean,
				new DynamicDataRequest.ResponseCallback() {
					@Override
					public void onSuccess(List<Dynamic> resultEntity, int count) {
						onUpdateSuccess(resultEntity, count);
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

		// 更新数据
		updateUserData();
	}

	/**
	 * 更新用户信息(主要更新未读消息状态)
	 */
	private void updateUserData() {
		if (userInfoRequest == null) {
			userInfoRequest = new UserInfoRequest(context);
		}
		// Fetches the current user's info by uid as a string; errors are ignored, and success
		// stores the user and broadcasts "notifyUnread".
		userInfoRequest.doPost(new UserInfoRequestBean(""
						+ MyApp.getInstance().getUser_2().getUid()),
				new UserInfoRequest.ResponseCallback() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onError(String msg) {
					}

					@Override
					public void onSuccess(User resultEntity) {
						MyApp.getInstance().setUser(resultEntity);
						Intent intent = new Intent();
						intent.setAction("notifyUnread");
						LocalBroadcastManager.getInstance(context)
								.sendBroadcast(intent);
					}
				});
	}

	/**
	 * 获取更多数据
	 */
	private void getMoreData(final int pageIndex) {
		if (getString(R.string.referee).equals(catalogTitle)) {
			// The request is built here only if neither loader has built it yet; otherwise the
			// existing one is reused with a new page number.
			if (dynamicDataRequest == null)
				dynamicDataRequest = new DynamicDataRequest(getContext(),
						"api/dynamic/index/page/");
		} else if (getString(R.string.coach).equals(catalogTitle)) {
			if (dynamicDataRequest == null)
				dynamicDataRequest = new DynamicDataRequest(getContext(),
						"api/Dynamic/FriendsList/page/");
		} else {
			if (dynamicDataRequest == null)
				dynamicDataRequest = new DynamicDataRequest(getContext(),
						"api/dynamic/club/page/");
		}
		final DynamicDataRequestBean bean = new DynamicDataRequestBean("", "",
				1);
		// Only the page number differs from a refresh; results are appended by onLoadMoreSuccess.
		dynamicDataRequest.page(pageIndex).doPost(bean,
				new DynamicDataRequest.ResponseCallback() {
					@Override
					public void onFinish() {
						onLoadDataFinish();
					}

					@Override
					public void onError(String msg) {
						onLoadDataError();
					}

					@Override
					public void onSuccess(List<Dynamic> resultEntityR,
							int count) {
						onLoadMoreSuccess(resultEntityR, count);
					}
				});
	}

	/**
	 * 更新数据成功的相应操作
	 * 
	 * @param resultEntityR
	 */
	private void onUpdateSuccess(List<Dynamic> resultEntityR, int count) {
		// Clear then add, so a refresh replaces the whole list; a null result leaves it empty and
		// shows the empty prompt.
		dataList.clear();
		if (resultEntityR != null)
			dataList.addAll(resultEntityR);
		dataListAdapter.notifyDataSetChanged();
		// Reset so that the next load-more asks for page 2.
		currentPage = 1;
		if (dataListAdapter.isEmpty()) {
			dataListView.setVisibility(View.GONE);
			promptView.showEmptyView();
		} else {
			dataListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取更多数据成功的相应操作
	 * 
	 * @param resultEntityR
	 */
	private void onLoadMoreSuccess(List<Dynamic> resultEntityR, int count) {
		// Example: currentPage 2 and page 3 returns 10 items, so currentPage becomes 3. An empty
		// or null result keeps it at 2 and shows a toast, so the next attempt asks for page 3
		// again.
		if (resultEntityR != null && resultEntityR.size() > 0) {
			currentPage++;

			// 添加下一页
			dataList.addAll(resultEntityR);

			dataListAdapter.notifyDataSetChanged();
		} else {
			ToastHelper.getInstance(getContext()).showToast(
					R.string.no_more_data);
		}
	}

	/**
	 * UI恢复（列表更新或列表添加数据）
	 */
	private void onLoadDataFinish() {
		// Both indicators are cleared because this method serves the refresh and load-more
		// callbacks alike.
		promptView.hidePrompt();
		swipeToLoadLayout.setRefreshing(false);
		swipeToLoadLayout.setLoadingMore(false);
	}

	private void onLoadDataError() {
		// The error view is shown only when there is nothing to display; otherwise the list
		// already loaded stays visible.
		if (dataList.isEmpty()) {
			dataListView.setVisibility(View.GONE);
			promptView.showErrorView();
		} else
			dataListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化组件内容信息
	 */
	private void initContentData() {
		// Loading bar first, then the first-page request after 500 ms through handler, so
		// onDestroy can still remove it.
		promptView.showLoaddingBar();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getLatestData();
			}
		}, 500);
	}

	/**
	 * 点赞
	 * 
	 * @param entity
	 */
	private void sendPraise(final Dynamic entity, final View v) {
		if (dynamicPraiseRequest == null) {
			dynamicPraiseRequest = new DynamicPraiseRequest(getContext());
		}
		// Sends the entity id as a string; the icon and count change only in onSuccess.
		dynamicPraiseRequest.doPost(
				new PraiseRequestBean("" + entity.getId()),
				new MsgResponseCallback() {
					@Override
					public void onSuccess(String msg) {
						praiseToggle(entity, v);
						super.onSuccess(msg);
					}

					@Override
					public void onError(String msg) {
						super.onError(msg);
					}

					@Override
					public void onFinish() {
						// Re-enables the button that the click handler disabled, whatever the
						// outcome.
						v.setClickable(true);
						super.onFinish();
					}
				});
	}

	/**
	 * 点赞图标点击切换
	 * 
	 * @param itemView
	 */
	private void praiseToggle(Dynamic entity, View itemView) {
		// itemView is the clicked praise button; the icon and count are looked up inside it.
		ImageView iv = (ImageView) itemView
				.findViewById(R.id.dynamic_item_btn_praise_icon);
		TextView tvCount = (TextView) itemView
				.findViewById(R.id.dynamic_item_praise_count);
		// Drawable level 0 means not praised. Example: level 0 with praise 4 becomes level 1,
		// praise 5, text "5", and praise_time is set to now in seconds. The other branch sets
		// level 0, praise_time 0 and count 4.
		if (iv.getDrawable().getLevel() == 0) {
			iv.getDrawable().setLevel(1);
			entity.setPraise_time(System.currentTimeMillis() / 1000);
			entity.setPraise(entity.getPraise() + 1);
			tvCount.setText("" + entity.getPraise());
		} else {
			iv.getDrawable().setLevel(0);
			entity.setPraise_time(0L);
			entity.setPraise(entity.getPraise() - 1);
			tvCount.setText("" + entity.getPraise());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the actions registered in init; payloads come from extras, a Serializable under
	 * "dynamicData" or an int under "uid".
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("publishedNewDynamic".equals(intent.getAction())) {
				Dynamic dynamic = (Dynamic) intent.getExtras().getSerializable(
						"dynamicData");
				// The dynamic tab inserts only "person" items and the friend tab only "club"
				// items; other tabs insert nothing but still update the prompt and visibility
				// below.
				if (getString(R.string.tab_title_dynamic).equals(catalogTitle)) {
					if ("person".equals(dynamic.getType())) {
						// Index 0 puts the new item at the top of the list.
						dataList.add(0, dynamic);
						dataListAdapter.notifyDataSetChanged();
					}
				}
				else if (getString(R.string.tab_title_friend).equals(catalogTitle)) {
					if ("club".equals(dynamic.getType())) {
						dataList.add(0, dynamic);
						dataListAdapter.notifyDataSetChanged();
					}
				}

				if (dataListAdapter.isEmpty()) {
					dataListView.setVisibility(View.GONE);
					promptView.showEmptyView();
				} else {
					promptView.hidePrompt();
					dataListView.setVisibility(View.VISIBLE);
				}
			} else if ("updateSingleDynamic".equals(intent.getAction())) {
				Dynamic dynamic = (Dynamic) intent.getExtras().getSerializable(
						"dynamicData");
				// The position is found through Dynamic's equals; when no match is found the
				// broadcast is ignored.
				int index = dataList.indexOf(dynamic);
				if (index >= 0) {
					dataList.set(index, dynamic);
					dataListAdapter.notifyDataSetChanged();
				}
			} else if ("deleteSingleDynamic".equals(intent.getAction())) {
				final Dynamic dynamic = (Dynamic) intent.getExtras()
						.getSerializable("dynamicData");
				// Removal is delayed 500 ms through handler; remove returns false when the item is
				// absent, so no needless refresh follows.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dataList.remove(dynamic)) {
							dataListAdapter.notifyDataSetChanged();
						}
					}
				},500);
			} else if ("uploadFinishDynamic".equals(intent.getAction())) {
				Dynamic dynamic = (Dynamic) intent.getExtras()
						.getSerializable("dynamicData");
				for (int i = 0; i < dataList.size(); i++) {
					// Matched by getIuid; only the first match takes the server id and pictures,
					// then the loop stops.
					if (dynamic.getIuid().equals(dataList.get(i).getIuid())) {
						Dynamic entity = dataList.get(i);
						entity.setId(dynamic.getId());
						entity.setPictures(dynamic.getPictures());
						dataListAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if ("followed".equals(intent.getAction())) {
				int uid = intent.getExtras().getInt("uid");
				// Every item by that uid is updated, since one user can have several posts in the
				// list.
				for (Dynamic t : dataList) {
					if (uid == t.getUid()) {
						t.setFollowing("1");
					}
				}
				dataListAdapter.notifyDataSetChanged();
			} else if ("cancelFollowed".equals(intent.getAction())) {
				// Mirror of "followed", setting following to "0" on each item by that uid.
				int uid = intent.getExtras().getInt("uid");
				for (Dynamic t : dataList) {
					if (uid == t.getUid()) {
						t.setFollowing("0");
					}
				}
				dataListAdapter.notifyDataSetChanged();
			}
		}
	}
}
