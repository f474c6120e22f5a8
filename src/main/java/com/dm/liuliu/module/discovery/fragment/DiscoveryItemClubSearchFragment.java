/*
 * Shows club search results for the name and address held in a DiscoveryFilter passed through the
 * fragment arguments. The root view is inflated once and cached, and the first load is run from
 * initView. initContentData, pull-to-refresh and the prompt buttons all wait 500 ms and then fetch
 * page 1 into dataList, replacing what was there. Load-more fetches page currentPage + 1 and
 * appends. Tapping a club's tag area posts a follow request and broadcasts "followed" locally.
 * MyBroadcastReceiver copies follow state from "followed" and "cancelFollowed" broadcasts onto the
 * matching club by deptid.
 */
package com.dm.liuliu.module.discovery.fragment;

import android.app.Dialog;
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
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.ClubListAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.ClubDataRequestBean;
import com.dm.liuliu.common.request.bean.ClubSearchRequestBean;
import com.dm.liuliu.common.request.bean.FollowClubRequestBean;
import com.dm.liuliu.common.request.impl.ClubDataRequest;
import com.dm.liuliu.common.request.impl.FollowClubRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Club;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.common.activity.ClubPageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部搜索结果片段
 */
public class DiscoveryItemClubSearchFragment extends DiscoveryItemBaseFragment {

    /**
     * Root view inflated on the first onCreateView and returned again on later calls, so list
     * state and loaded data survive view re-creation.
     */
    private View convertView;

    private Context context;

    private SwipeToLoadLayout swipeToLoadLayout;

    private PromptView promptView;

    /**
     * Backing list shared with dataListAdapter; every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<Club> dataList;

    private ListView dataListView;
    private ClubListAdapter dataListAdapter;

    private ClubDataRequest clubDataRequest;

    private FollowClubRequest followClubRequest;

    private Handler handler;

    private MyBroadcastReceiver receiver;

    /**
     * Last page merged into dataList. A refresh resets it to 1, and it rises only when a load-more
     * returns rows. Example: after page 1 and two non-empty load-mores it is 3, so the next swipe
     * asks for page 4; an empty page 4 leaves it at 3, so the swipe after that asks for page 4
     * again.
     */
    private int currentPage = 1;

    private DiscoveryFilter filterBean;


    /**
     * The filter is stored as a Serializable under "discoveryFilterData", and init reads it back
     * with that same key.
     */
    public static DiscoveryItemClubSearchFragment newInstance(DiscoveryFilter filterEntity) {
        DiscoveryItemClubSearchFragment f = new DiscoveryItemClubSearchFragment();
        Bundle args = new Bundle();
        args.putSerializable("discoveryFilterData", filterEntity);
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
        // Requests are cancelled, the receiver unregistered and queued runnables dropped before
        // super.onDestroy. Without this, a delayed getLatestData or getMoreData could still fire
        // and touch views after the fragment is gone.
        MyApp.getInstance().cancelHttpRequest(context);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);

        handler.removeCallbacksAndMessages(null);

        if (clubDataRequest != null) {
            clubDataRequest.onDestory();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and initialises; later calls reuse the cached view and skip
        // init, so receivers and listeners are not registered twice.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_discovery_search_item, container, false);

            init();
            initView();
        }

        // A View can have only one parent, so the cached view is detached from its previous
        // container before being returned; otherwise adding it to the new container would throw.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }

        return convertView;
    }

    /**
     * Must run before initView, which uses handler and dataList.
     */
    private void init() {
        context = this.getContext();

        filterBean = (DiscoveryFilter) getArguments().getSerializable("discoveryFilterData");
        // Passes the argument filter to the base fragment; getLatestData and getMoreData read the
        // local filterBean field directly.
        setFilterBean(filterBean);

        handler = new Handler();
        dataList = new ArrayList<>();
        dataList = new ArrayList<>();

        // Listens for both follow and unfollow broadcasts so this list stays in step when another
        // screen changes a club's follow state.
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("followed");
        intentFilter.addAction("cancelFollowed");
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
                // The fetch is posted with a 500 ms delay on the main-thread handler; onDestroy
                // clears these pending posts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads currentPage when the runnable runs, not when the swipe starts.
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
        // The adapter holds the same dataList instance, so the later clear/addAll calls are shown
        // after notifyDataSetChanged.
        dataListAdapter = new ClubListAdapter(getActivity(), dataList, new ClubListAdapter.OnClickCallBack() {
            @Override
            public void onClick(final Club entity, View v) {
                switch (v.getId()) {
                    // The whole row opens the club page, keyed by the club's deptid.
                    case R.id.club_item_root:
                        Intent intent = new Intent(getActivity(), ClubPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("deptid", entity.getDeptid());
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        break;
                    // The tag container acts as the follow button: a loading dialog stays up while
                    // the request runs.
                    case R.id.club_item_tag_container: {
                        final Dialog dialog = AppHelper.initLoadingDialog(getContext(), R.string.submiting);
                        dialog.show();

                        // One FollowClubRequest is created lazily and reused for every later
                        // follow tap.
                        if (followClubRequest == null) {
                            followClubRequest = new FollowClubRequest(getContext());
                        }

                        followClubRequest.doPost(new FollowClubRequestBean(entity.getDeptid()), new MsgResponseCallback() {
                            @Override
                            public void onSuccess(String msg) {
                                // Marks the row as followed with "1" and redraws it at once,
                                // without refetching the list.
                                entity.setIsfollow("1");
                                dataListAdapter.notifyDataSetChanged();

                                // The updated club is broadcast as "followed" so other registered
                                // screens can update the same club. This fragment's own receiver
                                // also gets it and copies the same value back.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("clubData", entity);
                                intent.putExtras(bundle);
                                intent.setAction("followed");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                                super.onSuccess(msg);
                            }

                            @Override
                            public void onError(String msg) {
                                super.onError(msg);
                            }

                            @Override
                            public void onFinish() {
                                // The dialog is dismissed in onFinish, not in onSuccess or
                                // onError.
                                dialog.dismiss();
                                super.onFinish();
                            }
                        });
                        break;
                    }
                    default:
                        break;

                }
            }
        });
        dataListView.setAdapter(dataListAdapter);

        initContentData();
    }

    /**
     * Requests page 1 with the current filter. The callback routes results to onUpdateSuccess,
     * errors to onLoadDataError, and completion to onLoadDataFinish.
     */
    private void getLatestData() {
        // The request object is created on first use and shared by refresh and load-more, and
        // onDestroy releases it.
        if (clubDataRequest == null) {
            clubDataRequest = new ClubDataRequest(context);
        }

        ClubSearchRequestBean bean = new ClubSearchRequestBean();
        // A null name or address is sent as an empty string, so the request bean never carries
        // null fields.
        if (filterBean.getName() != null) {
            bean.setName(filterBean.getName());
        } else {
            bean.setName("");
        }

        if (filterBean.getAddress() != null) {
            bean.setLocation(filterBean.getAddress());
        } else {
            bean.setLocation("");
        }

        clubDataRequest.page(1).doPost(bean, new ClubDataRequest.ResponseCallback() {

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }

            @Override
            public void onError(String msg) {
                onLoadDataError();
            }

            @Override
            public void onSuccess(List<Club> resultEntity, int count) {
                onUpdateSuccess(resultEntity, count);
            }
        });
    }

    /**
     * Builds the same search bean as getLatestData but asks for pageIndex. Its results are
     * appended through onLoadMoreSuccess instead of replacing the list.
     */
    private void getMoreData(int pageIndex) {
        if (clubDataRequest == null) {
            clubDataRequest = new ClubDataRequest(context);
        }

        ClubSearchRequestBean bean = new ClubSearchRequestBean();
        if (filterBean.getName() != null) {
            bean.setName(filterBean.getName());
        } else {
            bean.setName("");
        }

        if (filterBean.getAddress() != null) {
            bean.setLocation(filterBean.getAddress());
        } else {
            bean.setLocation("");
        }

        clubDataRequest.page(pageIndex).doPost(bean, new ClubDataRequest.ResponseCallback() {

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }

            @Override
            public void onError(String msg) {
                onLoadDataError();
            }

            @Override
            public void onSuccess(List<Club> resultEntity, int count) {
                onLoadMoreSuccess(resultEntity, count);
            }
        });
    }

    /**
     * A null result leaves the list as it was but still runs the empty check below. A non-null
     * result replaces the whole list and resets paging to page 1.
     */
    private void onUpdateSuccess(List<Club> resultEntity, int count) {
        if (resultEntity != null) {
            dataList.clear();
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        }

        // With no rows, the list is hidden and the empty prompt is shown. Hiding the list is what
        // lets onLoadDataError show the error view on a later failure.
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadMoreSuccess(List<Club> resultEntity, int count) {
        // Only a non-empty page advances currentPage. A null or empty page shows a "no more data"
        // toast and leaves the page counter alone.
        if (resultEntity != null && resultEntity.size() > 0) {
            currentPage++;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(getContext()).showToast(R.string.no_more_data);
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, because the same finish handler serves
     * both kinds of request.
     */
    private void onLoadDataFinish() {
        promptView.hidePrompt();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    private void onLoadDataError() {
        // The error prompt is shown only while the list is hidden, so a failed refresh or
        // load-more keeps already loaded rows on screen.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }

    private void initContentData() {
        // Shows the loading bar first, then fetches page 1 after 500 ms on the handler.
        promptView.showLoaddingBar();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestData();
            }
        }, 500);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are handled the same way: the first club with an equal deptid takes the
            // broadcast club's isfollow value, the list redraws, and the search stops.
            if ("followed".equals(intent.getAction())) {
                Club entity = (Club) intent.getExtras().getSerializable("clubData");
                if (entity != null) {
                    for (Club c : dataList) {
                        if (entity.getDeptid().equals(c.getDeptid())) {
                            c.setIsfollow(entity.getIsfollow());
                            dataListAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } else if ("cancelFollowed".equals(intent.getAction())) {
                Club entity = (Club) intent.getExtras().getSerializable("clubData");
                if (entity != null) {
                    for (Club c : dataList) {
                        if (entity.getDeptid().equals(c.getDeptid())) {
                            c.setIsfollow(entity.getIsfollow());
                            dataListAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }
}
