/*
 * Shows a paged list of discovery entries in a RecyclerView, filtered by the deptid and type
 * arguments. onCreateView inflates the layout once, and init then initView run in that order.
 * initView ends with initContentData, which shows a loading bar and fetches page 1 after 500 ms. A
 * refresh replaces the list and resets currentPage. Footer taps and scrolling request currentPage
 * + 1 and append the result. A local "updateDiscovery" broadcast copies three flags onto the
 * matching entry. onDestroy releases the request, the receiver and any pending handler work.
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
import com.dm.liuliu.common.adapter.ClubRecentPublishAdapter;
import com.dm.liuliu.common.request.bean.ClubRecentPublishRequestBean;
import com.dm.liuliu.common.request.impl.ClubRecentPublishDataRequest;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.OnRecyclerLoadMoreListener;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.discovery.activity.DiscoveryDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ClubRecentPublishItemFragment extends CustomBaseFragment{

	/**
	 * Last page loaded successfully. It is reset to 1 by a refresh and advanced only when a
	 * load-more returns items, so the next request always asks for currentPage + 1.
	 */
	private int currentPage = 1;
	private Context context;
	private String type;
	private String deptid;

	/**
	 * Given to the adapter at construction. It is changed in place with clear and addAll, never
	 * reassigned, and each change is followed by notifyDataSetChanged.
	 */
	private List<DiscoveryBase> dataList;

	private RecyclerView dataListView;
	private RecyclerView.LayoutManager layoutManager;
	private ClubRecentPublishAdapter dataListAdapter;
	private PromptView promptView;

	private Handler handler;
	private MyBroadcastReceiver receiver;

	/**
	 * Created lazily by the first fetch and reused for both refresh and paging; onDestory is
	 * called on it in onDestroy.
	 */
	private ClubRecentPublishDataRequest clubRecentPublishDataRequest;
    /**
     * Root view kept across view re-creation, so inflation, receiver registration and the first
     * load happen once per fragment instance.
     */
    private View convertView;

	/**
	 * The title is stored in the arguments but is not read in this class; only deptid and type are
	 * used.
	 */
	public static ClubRecentPublishItemFragment newInstance(String title, String deptid, String type) {
		ClubRecentPublishItemFragment fragment = new ClubRecentPublishItemFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("type", type);
		args.putString("deptid", deptid);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Pending HTTP work is cancelled and the receiver unregistered first.
	 * removeCallbacksAndMessages(null) drops any delayed fetch runnables still queued, so none of
	 * them runs against a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		MyApp.getInstance().cancelHttpRequest(context);
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		}
		if (clubRecentPublishDataRequest != null) {
			clubRecentPublishDataRequest.onDestory();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		deptid = getArguments().getString("deptid");
		type = getArguments().getString("type");
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_personal_page_recent_attend_item, container, false);
			init();
			initView();
		}
		// A reused view may still be attached to its previous container. A View can have only one
		// parent, so it must be detached before it is returned.
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if(parent != null){
			parent.removeView(convertView);
		}
        return convertView;
    }

	/**
	 * Must run before initView, because the adapter built there takes dataList and the callbacks
	 * post to handler.
	 */
	private void init() {
		context = getContext();
		dataList = new ArrayList<>();
		handler = new Handler();
		receiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updateDiscovery");
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
	}

	private void initView() {
		promptView = (PromptView) convertView.findViewById(R.id.promptView);
		// Tapping either the error or the empty prompt retries a full refresh from page 1.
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

		dataListView = (RecyclerView) convertView.findViewById(R.id.swipe_target);
		
		dataListAdapter = new ClubRecentPublishAdapter(getContext(), dataList
				, new ClubRecentPublishAdapter.OnClickCallback() {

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
						// Skipped while the adapter reports a load already in progress, so
						// repeated taps don't queue duplicate page requests.
						if (!loadding) {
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
		layoutManager = new LinearLayoutManager(getActivity());
		dataListView.setLayoutManager(layoutManager);
		dataListView.setAdapter(dataListAdapter);
		// currentPage is not advanced until a request succeeds. Triggers that arrive before the
		// response therefore ask for the same page again.
		dataListView.addOnScrollListener(new OnRecyclerLoadMoreListener() {

			@Override
			public void onLoadMore() {
				dataListAdapter.setLoadingMore();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getMoreData(currentPage + 1);
					}
				}, 500L);
			}
		});

		// dataList was just created empty by init, so the list always starts hidden until the
		// first successful refresh.
		if (dataList.isEmpty()) {
			dataListView.setVisibility(View.GONE);
		} else {
			dataListView.setVisibility(View.VISIBLE);
		}
		
		initContentData();
	}

	private void getLatestData() {
		if (clubRecentPublishDataRequest == null) {
			clubRecentPublishDataRequest = new ClubRecentPublishDataRequest(context);
		}
		// The count argument of onSuccess is not used by either fetch path.
		clubRecentPublishDataRequest.page(1).doPost(new ClubRecentPublishRequestBean(deptid, type),
				new ClubRecentPublishDataRequest.ResponseCallback() {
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

	private void getMoreData(int pageIndex) {
		if (clubRecentPublishDataRequest == null) {
			clubRecentPublishDataRequest = new ClubRecentPublishDataRequest(context);
		}
		clubRecentPublishDataRequest.page(pageIndex).doPost(new ClubRecentPublishRequestBean(deptid, type),
				new ClubRecentPublishDataRequest.ResponseCallback() {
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

	/**
	 * A null result leaves the current list untouched. For example, with three pages shown
	 * (currentPage 3), a refresh returning 10 items leaves 10 items and currentPage 1. Emptiness
	 * is judged by the adapter, and an empty result shows the empty prompt.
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
	 * For example, with currentPage 2 and page 3 returning 8 items, the items are appended and
	 * currentPage becomes 3. A null or empty page only shows a toast, and the page number stays
	 * put.
	 */
	private void onLoadMoreSuccess(List<DiscoveryBase> resultEntity, int count) {
		if (resultEntity != null && resultEntity.size() > 0) {
			currentPage ++;
            dataList.addAll(resultEntity);
			dataListAdapter.notifyDataSetChanged();
		}else {
			ToastHelper.getInstance(getContext()).showToast(R.string.no_more_data);
		}
	}

	/**
	 * Runs from onFinish on both fetch paths. It clears the footer's loading state, which the
	 * footer-click check relies on to allow the next load.
	 */
	private void onLoadDataFinish(){
		promptView.hidePrompt();
		dataListAdapter.setLoadingMoreComplete();
	}

	private void onLoadDataError() {
		// The error view appears only when nothing is shown yet. If items are already visible, a
		// failed request leaves them on screen without a prompt.
		if (dataListView.getVisibility() == View.GONE) {
			promptView.showErrorView();
		}
	}

	private void initContentData() {
		promptView.showLoaddingBar();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getLatestData();
			}
		}, 500L);
	}

	/**
	 * Looks for the entry with the same getId and copies its comment, enroll and sign flags. It
	 * stops at the first match, and a broadcast with no matching entry changes nothing.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("updateDiscovery".equals(intent.getAction())) {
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
			}
		}
	}
}
