/*
 * Shows a pull-to-refresh, paged list of clubs for one discovery catalog and lets the user open or
 * follow a club. Loads pass through a Handler delay into getLatestData or getMoreData, which share
 * one ClubDataRequest. Their callbacks either replace or append to dataList, then stop the
 * spinners. The first load is started from initView. A follow posts a FollowClubRequest and
 * broadcasts the updated club locally. MyBroadcastReceiver applies "followed" and "cancelFollowed"
 * broadcasts to matching rows. onDestroy undoes the setup done in init: it cancels pending
 * requests and runnables and unregisters the receiver.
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
import com.dm.liuliu.common.request.bean.FollowClubRequestBean;
import com.dm.liuliu.common.request.impl.ClubDataRequest;
import com.dm.liuliu.common.request.impl.FollowClubRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Club;
import com.dm.liuliu.entity.DiscoveryCatalog;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.common.activity.ClubPageActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 俱乐部 列表
 * </p>
 */
public class DiscoveryItemClubFragment extends DiscoveryItemBaseFragment {
    //上下文
    private Context context;
    //Fragment View
    private View convertView;
    //Handler
    private Handler handler;
    //请求所需的目录信息
    private DiscoveryCatalog catalog;
    //记录当前页面
    private int currentPage = 1;
    //列表无数据的提示信息控件
    private PromptView promptView;
    //广播监听器
    private MyBroadcastReceiver receiver;
    //上下滑动
    private SwipeToLoadLayout swipeToLoadLayout;
    //数据列表
    private ListView dataListView;
    //数据源
    private List<Club> dataList;
    //数据源适配器
    private ClubListAdapter dataListAdapter;
    //俱乐部列表异步请求
    private ClubDataRequest clubDataRequest;
    //关注俱乐部异步请求
    private FollowClubRequest followClubRequest;

    /**
     * <p>
     * 生成本Fragment对象
     * </p>
     */
    public static DiscoveryItemClubFragment newInstance(DiscoveryCatalog catalog) {
        // The catalog goes under "catalogData", which init reads back. Its name is also stored
        // under "title".
        DiscoveryItemClubFragment fragment = new DiscoveryItemClubFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", catalog.getName());
        bundle.putSerializable("catalogData", catalog);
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
        // Teardown before super: cancels HTTP work that MyApp holds for this context, releases
        // both request objects, unregisters the receiver added in init, and drops any delayed load
        // still queued on the handler.
        MyApp.getInstance().cancelHttpRequest(context);
        if (followClubRequest != null) {
            followClubRequest.onDestory();
        }
        if (clubDataRequest != null) {
            clubDataRequest.onDestory();
        }
        // LocalBroadcastManager.getInstance returns one process-wide manager, so unregistering
        // through getContext reaches the same manager that init registered with through
        // getActivity.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached so init and initView run once per instance. A view left attached to
        // an old parent is detached before it is returned, since Android will not add a child that
        // already has a parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_discovery_club_item, container, false);
            init();
            initView();
        }
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    /**
     * 初始化
     */
    private void init() {
        // Must run before initView, because it creates the handler, dataList and receiver that the
        // listeners and the adapter use.
        context = getContext();
        catalog = (DiscoveryCatalog) getArguments().getSerializable("catalogData");
        handler = new Handler();
        receiver = new MyBroadcastReceiver();
        dataList = new ArrayList<Club>();
        // Starts the shared filter with empty condition lists and this fragment's catalog.
        DiscoveryFilter filterBean = new DiscoveryFilter();
        filterBean.setPayTypes(new ArrayList<String>());
        filterBean.setSpaceTypes(new ArrayList<String>());
        filterBean.setSportTypes(new ArrayList<String>());
        filterBean.setCatalog(catalog);
        setFilterBean(filterBean);

        // Listens for both follow outcomes so rows stay in step with follow changes made
        // elsewhere. This fragment also receives its own "followed" broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("followed");
        intentFilter.addAction("cancelFollowed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        promptView = (PromptView) convertView.findViewById(R.id.promptView);
        // Both the error prompt and the empty prompt retry the first-page load.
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

        //下拉刷新/上拉加载控件
        swipeToLoadLayout = (SwipeToLoadLayout) convertView.findViewById(R.id.swipeToLoadLayout);
        //加载下一页数据
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // currentPage is read when the runnable runs, 500 ms later, so it asks for the
                // page after the last one loaded successfully.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData(currentPage + 1);
                    }
                }, 500);
            }
        });
        //刷新第一页数据
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always reloads page 1 after the same 500 ms delay. Posting through
                // handler lets onDestroy cancel it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLatestData();
                    }
                }, 500);
            }
        });

        dataListView = (ListView) convertView.findViewById(R.id.swipe_target);
        dataListAdapter = new ClubListAdapter(getActivity(), dataList,
                new ClubListAdapter.OnClickCallBack() {
                    @Override
                    public void onClick(final Club entity, View v) {
                        switch (v.getId()) {
                            //跳转至 俱乐部页面
                            case R.id.club_item_root:
                                // Opens the club page, identified only by the club's deptid.
                                Intent intent = new Intent(getActivity(),
                                        ClubPageActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("deptid", entity.getDeptid());
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                                break;
                            //关注 俱乐部
                            case R.id.club_item_tag_container:
                                //提交中
                                final Dialog dialog = AppHelper.initLoadingDialog(getContext(), R.string.submiting);
                                // The loading dialog stays up until onFinish dismisses it.
                                dialog.show();
                                //调用 关注俱乐部接口
                                if (followClubRequest == null) {
                                    // Created on first use and reused for later follows.
                                    followClubRequest = new FollowClubRequest(getContext());
                                }
                                followClubRequest.doPost(new FollowClubRequestBean(entity.getDeptid()), new MsgResponseCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        //设置关注状态为已经关注
                                        entity.setIsfollow("1");
                                        //通知结果，刷新列表
                                        dataListAdapter.notifyDataSetChanged();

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
        // The list starts hidden while empty. onLoadDataError uses that hidden state to decide
        // whether to show the error view.
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
        }

        initContentData();
    }

    /**
     * 刷新第一页数据
     */
    private void getLatestData() {
        // Created on first use and shared with getMoreData, and page(1) selects the first page on
        // that shared object. Its callbacks route to onLoadDataFinish, onLoadDataError and
        // onUpdateSuccess.
        if (clubDataRequest == null) {
            clubDataRequest = new ClubDataRequest(context);
        }
        clubDataRequest.page(1).doPost(new ClubDataRequestBean(), new ClubDataRequest.ResponseCallback() {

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
     * 获取下一页数据
     */
    private void getMoreData(int pageIndex) {
        // Same flow as getLatestData, but for the requested page, and a success goes to
        // onLoadMoreSuccess, which appends.
        if (clubDataRequest == null) {
            clubDataRequest = new ClubDataRequest(context);
        }
        clubDataRequest.page(pageIndex).doPost(new ClubDataRequestBean(), new ClubDataRequest.ResponseCallback() {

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
     * 获取第一页数据成功
     */
    private void onUpdateSuccess(List<Club> resultEntity, int count) {
        // A null result keeps the old rows. Otherwise the rows are replaced and paging restarts:
        // for example, 10 clubs returned gives 10 rows and currentPage 1. In both cases an empty
        // adapter hides the list and shows the empty prompt.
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
     * 获取下一页数据加载成功
     */
    private void onLoadMoreSuccess(List<Club> resultEntity, int count) {
        // Example: with currentPage at 2, load-more asks for page 3. If it returns rows, they are
        // appended and currentPage becomes 3. If it returns none, a toast shows and currentPage
        // stays 2, so the next pull asks for page 3 again.
        if (resultEntity != null && resultEntity.size() > 0) {
            currentPage++;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(getContext()).showToast(R.string.no_more_data);
        }
    }

    /**
     * 加载数据结束
     */
    private void onLoadDataFinish() {
        // Clears both the refresh and load-more spinners, whichever one started the request, and
        // hides the loading prompt.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
        promptView.hidePrompt();
    }

    /**
     * 加载数据错误
     */
    private void onLoadDataError() {
        // The error view replaces the list only when no rows are on screen. A failed refresh or
        // load-more over existing rows leaves them visible.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }

    /**
     * 初始化列表数据
     */
    private void initContentData() {
        // Shows the loading bar, then loads page 1 after 500 ms through the handler, so onDestroy
        // can drop the load if it has not run yet.
        promptView.showLoaddingBar();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestData();
            }
        }, 500);
    }

    /**
     * 广播监听器
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions update rows the same way. The first club whose deptid equals the
            // broadcast club's deptid copies its follow flag, the list is refreshed and the search
            // stops. If no row matches, nothing changes.
            if ("followed".equals(intent.getAction())) {
                Club entity = (Club) intent.getExtras().getSerializable("clubData");

                if (entity != null) {
                    Iterator<Club> iterator = dataList.iterator();
                    while (iterator.hasNext()) {
                        Club c = iterator.next();
                        if (entity.getDeptid().equals(c.getDeptid())) {
                            c.setIsfollow(entity.getIsfollow());
                            dataListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if ("cancelFollowed".equals(intent.getAction())) {
                // Same update as for "followed", here copying the flag carried by a
                // "cancelFollowed" broadcast.
                Club entity = (Club) intent.getExtras().getSerializable("clubData");

                if (entity != null) {
                    Iterator<Club> iterator = dataList.iterator();
                    while (iterator.hasNext()) {
                        Club c = iterator.next();
                        if (entity.getDeptid().equals(c.getDeptid())) {
                            c.setIsfollow(entity.getIsfollow());
                            dataListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }
        }
    }
}
