/*
 * Shows a paged list of discovery entries for the uid argument, using the same load, refresh and
 * paging flow as the club list. The host activity can impose a cap through
 * PersonalPageFragmentListener.isDataLimit. In capped mode a refresh keeps at most 9 items, paging
 * is refused once items exist, and the footer is set to a no-more message. A local
 * "personalPageRefresh" broadcast reruns the full refresh, and "updateDiscovery" syncs three flags
 * on a matching entry.
 */
package com.dm.liuliu.module.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.PersonalRecentAttendAdapter;
import com.dm.liuliu.common.request.bean.PersonRecentAttendRequestBean;
import com.dm.liuliu.common.request.impl.PersonRecentAttendRequest;
import com.dm.liuliu.common.view.OnRecyclerLoadMoreListener;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.common.interfaces.PersonalPageFragmentListener;
import com.dm.liuliu.module.discovery.activity.DiscoveryDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe 个人详情页面 - 最近参与的活动
 */
public class PersonRecentAttendItemFragment extends CustomBaseFragment {

	/**
	 * Cap threshold. A refresh returning this many items or more keeps DEFAULT_LIMIT_MAX_SIZE - 1
	 * of them, and paging can fill the list up to this size.
	 */
	private static final int DEFAULT_LIMIT_MAX_SIZE = 10;
	private String uid;
	private int currentPage = 1;
	private Context context;

	private List<DiscoveryBase> dataList;

	private RecyclerView dataListView;
	private RecyclerView.LayoutManager layoutManager;
	private PersonalRecentAttendAdapter dataListAdapter;
	private PromptView promptView;

	private Handler handler;
	private MyBroadcastReceiver receiver;
	private PersonRecentAttendRequest personRecentAttendRequest;
	/**
	 * Set in onAttach only when the host implements the interface; it is then read by the paging
	 * triggers and both success handlers.
	 */
	private PersonalPageFragmentListener fragmentListener;
	IntentFilter intentFilter;
	private View convertView;

	public static PersonRecentAttendItemFragment newInstance(String title, String uid) {
		PersonRecentAttendItemFragment fragment = new PersonRecentAttendItemFragment();
		Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof PersonalPageFragmentListener) {
			fragmentListener = (PersonalPageFragmentListener) activity;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		MyApp.getInstance().cancelHttpRequest(context);
		handler.removeCallbacksAndMessages(null);
		if (personRecentAttendRequest != null) {
			personRecentAttendRequest.onDestory();
		}

		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		uid = getArguments().getString("uid");
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_personal_page_recent_attend_item, container, false);
			init();
			initView();
		}
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if (parent != null) {
			parent.removeView(convertView);
		}
		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void init() {
		context = getContext();
		dataList = new ArrayList<>();
		handler = new Handler();
		receiver = new MyBroadcastReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("updateDiscovery");
		intentFilter.addAction("personalPageRefresh");

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		promptView = (PromptView) convertView.findViewById(R.id.promptView);
		promptView.setOnClickCallback(new PromptView.OnClickCallback() {

			@Override
			public void onErrorPromptClick(View view) {
				initContentData();
			}

			@Override
			public void onEmptyPromptClick(View view) {
				initContentData();
			}
		});

		dataListView = (RecyclerView) convertView.findViewById(R.id.swipe_target);
		dataListAdapter = new PersonalRecentAttendAdapter(getActivity(), dataList,
				new PersonalRecentAttendAdapter.OnClickCallback() {

					@Override
					public void onItemClickCallback(DiscoveryBase entity, View view) {
						Intent intent = new Intent(getActivity(), DiscoveryDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("discovery", entity);
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					}

					@Override
					public void onFooterClickCallback(boolean loadding, View view) {
						if (!loadding) {
							// In capped mode with items already shown, a footer tap does nothing.
							// Otherwise it shows the loading footer and fetches the next page
							// after 500 ms.
							if (fragmentListener.isDataLimit() && dataList != null && dataList.size() > 0) {
								// 设置了数据上限且已有数据，则不再获取更多数据
								
							} else {
								dataListAdapter.setLoadingMore();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										getMoreData(currentPage + 1);
									}
								}, 500L);
							}
						}
					}
				});

		layoutManager = new LinearLayoutManager(getActivity());
		dataListView.setLayoutManager(layoutManager);
		dataListView.setAdapter(dataListAdapter);
		dataListView.addOnScrollListener(new OnRecyclerLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Unlike the footer tap, scrolling also requires isHasMore. The flag is reset by
				// initContentData, so each refresh re-enables scroll paging.
				if (fragmentListener.isDataLimit() && dataList != null && dataList.size() > 0) {
					// 设置了数据上限且已有数据，则不再获取更多数据
					
				} else if (dataListAdapter.isHasMore()) {
					dataListAdapter.setLoadingMore();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getMoreData(currentPage + 1);
						}
					}, 500L);
				}
			}
		});

		if (dataList.isEmpty()) {
			dataListView.setVisibility(View.GONE);
		} else {
			dataListView.setVisibility(View.VISIBLE);
		}

		initContentData();
	}

	private void getMoreData(int pageIndex) {
		if (this.personRecentAttendRequest == null) {
			this.personRecentAttendRequest = new PersonRecentAttendRequest(context);
		}
		// Concatenating with "" turns the uid into a String; a null uid becomes the text "null".
		this.personRecentAttendRequest.page(pageIndex).doPost(new PersonRecentAttendRequestBean("" + this.uid),
				new PersonRecentAttendRequest.ResponseCallback() {
			@Override
			public void onFinish() {
				onLoadDataFinish();
			}

			@Override
			public void onError(String msg) {
				onLoadDataError();
			}

			@Override
			public void onSuccess(List<DiscoveryBase> resultEntity, int count) {
				onLoadMoreSuccess(resultEntity, count);
			}
		});
	}

	private void getLatestData() {
		if (this.personRecentAttendRequest == null) {
			this.personRecentAttendRequest = new PersonRecentAttendRequest(context);
		}
		this.personRecentAttendRequest.page(1).doPost(new PersonRecentAttendRequestBean("" + this.uid),
				new PersonRecentAttendRequest.ResponseCallback() {
			@Override
			public void onFinish() {
				onLoadDataFinish();
			}

			@Override
			public void onError(String msg) {
				onLoadDataError();
			}

			@Override
			public void onSuccess(List<DiscoveryBase> resultEntity, int count) {
				onUpdateSuccess(resultEntity, count);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void onUpdateSuccess(List<DiscoveryBase> resultEntity, int count) {
		if (resultEntity != null) {
			dataList.clear();
			if (fragmentListener.isDataLimit() && resultEntity.size() >= DEFAULT_LIMIT_MAX_SIZE) {
				// 设置了数据上限，且假如接口返回的数据超过上限，则只取前9条数据
				dataList.addAll(resultEntity.subList(0, DEFAULT_LIMIT_MAX_SIZE - 1));
				dataListAdapter.setNoMore(getString(R.string.get_more_deny));
			} else {
				dataList.addAll(resultEntity);
			}
			dataListAdapter.notifyDataSetChanged();

			currentPage = 1;
		}

		if (dataListAdapter.isEmpty()) {
			dataListView.setVisibility(View.GONE);
			promptView.showEmptyView();
		} else {
			dataListView.setVisibility(View.VISIBLE);
			// This second cap check runs on every refresh where the list is shown and compares the
			// adapter's item count, not dataList's size, with the threshold.
			if (fragmentListener.isDataLimit() && dataListAdapter.getItemCount() >= DEFAULT_LIMIT_MAX_SIZE) {
				dataListAdapter.setNoMore(getString(R.string.get_more_deny));
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void onLoadMoreSuccess(List<DiscoveryBase> resultEntity, int count) {
		if (resultEntity != null && resultEntity.size() > 0) {
			currentPage++;
			if (fragmentListener.isDataLimit()) {
				dataList.addAll(0, resultEntity.subList(0,
						Math.min(resultEntity.size(), DEFAULT_LIMIT_MAX_SIZE - dataList.size())));
				dataListAdapter.setNoMore(getString(R.string.get_more_deny));
			} else {
				dataList.addAll(resultEntity);
			}
			dataListAdapter.notifyDataSetChanged();
		} else {
			dataListAdapter.setNoMore(getString(R.string.no_more_data_footer));
		}
	}

	private void onLoadDataFinish() {
		promptView.hidePrompt();
		dataListAdapter.setLoadingMoreComplete();
	}

	private void onLoadDataError() {
		// The error view appears only while the list is hidden; visible items stay on screen after
		// a failed request.
		if (dataListView.getVisibility() == View.GONE) {
			promptView.showErrorView();
		}
	}

	@SuppressWarnings("deprecation")
	private void initContentData() {
		dataListAdapter.setHasMore();
		promptView.showLoaddingBar();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getLatestData();
			}
		}, 500L);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("updateDiscovery".equals(intent.getAction())) {
				// Matches entries by getId, copies the three flags onto the first match, redraws
				// and stops. An unmatched entry is ignored.
				DiscoveryBase entity = (DiscoveryBase) intent.getExtras().getSerializable("discovery");
				for (DiscoveryBase db : dataList) {

					if (db.getId() == entity.getId()) {
						db.setIs_comment(entity.getIs_comment());
						db.setIs_enroll(entity.getIs_enroll());
						db.setIs_sign(entity.getIs_sign());

						dataListAdapter.notifyDataSetChanged();
						return;
					}
				}
			} else if ("personalPageRefresh".equals(intent.getAction())) {
				// Reruns the whole refresh, including resetting the has-more flag and showing the
				// loading bar.
				initContentData();
			}
		}
	}
}
