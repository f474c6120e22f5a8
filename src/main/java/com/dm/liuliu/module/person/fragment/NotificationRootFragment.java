/*
 * A single Handler delays every load by 500 ms, and getData is the one path to the server. A
 * lasttime of 0 replaces the list, any other value appends to it, and each success then writes the
 * unread total into the user held by MyApp. The view is inflated once and reused across
 * onCreateView calls, so setup and the first load run only the first time. A tap on PromptView's
 * error or empty prompt restarts the first load. onDestroy cancels pending requests and clears
 * queued loads.
 */
package com.dm.liuliu.module.person.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.NotificationListAdapter;
import com.dm.liuliu.common.request.bean.NotificationDataRequestBean;
import com.dm.liuliu.common.request.impl.NotificationDataRequest;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Notification;
import com.dm.liuliu.module.CustomBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification center: comments, praises, follows, notices and replies in one list
 * (api/default/getMyCommentList). Refresh asks for the newest page; load-more asks for the page
 * before the create_time of the last row. The "notreadtotal" of each answer becomes the unread
 * badge count (broadcast "notifyUnread").
 */
public class NotificationRootFragment extends CustomBaseFragment implements View.OnClickListener {

    /**
     * Sent as the page size of each request, for both refresh and load-more.
     */
    private static final int PAGE_SIZE = 20;

    private View convertView;
    private Context context;
    private Handler handler;
    private PromptView promptView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView dataListView;
    private List<Notification> dataList;
    private NotificationListAdapter dataListAdapter;
    private NotificationDataRequest notificationDataRequest;

    public static NotificationRootFragment newInstance() {
        return new NotificationRootFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // convertView outlives the fragment's view, so the layout, the listeners and the first
        // load happen once per fragment instance.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_notification_root, container, false);
            init();
            initView();
            initContentData();
        }
        // A reused view may still be attached to its old container; detaching it avoids adding a
        // view that already has a parent.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    @Override
    public void onDestroy() {
        MyApp.getInstance().cancelHttpRequest(context);
        if (notificationDataRequest != null) {
            notificationDataRequest.onDestory();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void init() {
        context = getContext();
        handler = new Handler();
        // Shared with the adapter, which reads this same list. The list is cleared and refilled in
        // place and never replaced.
        dataList = new ArrayList<>();
    }

    private void initView() {
        TextView toolbarTitle = (TextView) convertView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_notification);
        View toolbarBack = convertView.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);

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

        swipeToLoadLayout = (SwipeToLoadLayout) convertView.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads from the newest page, after the same 500 ms delay as
                // the first load.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        getData(0);
                    }
                }, 500);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The cursor is the create_time of the last row in the list. With an empty
                        // list it is 0, so the reply replaces the list instead of appending to it.
                        getData(dataList.isEmpty() ? 0 : dataList.get(dataList.size() - 1).getCreate_time());
                    }
                }, 500);
            }
        });

        dataListView = (ListView) convertView.findViewById(R.id.swipe_target);
        dataListAdapter = new NotificationListAdapter(context, dataList);
        dataListView.setAdapter(dataListAdapter);
        // Hidden until the first non-empty reply; onError uses this GONE state to decide whether
        // to show the error view.
        dataListView.setVisibility(View.GONE);
    }

    private void initContentData() {
        // The loading bar shows first, and getData's onFinish hides it again.
        promptView.showLoaddingBar();
        handler.postDelayed(new Runnable() {
            public void run() {
                getData(0);
            }
        }, 500);
    }

    /**
     * lasttime 0 asks for the newest notifications, otherwise for those older than it.
     */
    private void getData(final long lasttime) {
        if (notificationDataRequest == null) {
            notificationDataRequest = new NotificationDataRequest(context);
        }
        NotificationDataRequestBean bean = new NotificationDataRequestBean();
        bean.setLasttime(lasttime);
        bean.setPagesize(PAGE_SIZE);
        notificationDataRequest.doPost(bean, new NotificationDataRequest.ResponseCallback() {
            @Override
            public void onSuccess(List<Notification> resultEntity, int notReadCount) {
                // The lasttime this request was sent with decides the mode: 0 replaces the list,
                // anything else appends to it.
                if (lasttime == 0) {
                    onUpdateSuccess(resultEntity);
                } else {
                    onLoadMoreSuccess(resultEntity);
                }
                // The unread total is applied on both paths, so a load-more also refreshes the
                // badge.
                updateUnreadCount(notReadCount);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // The full-screen error shows only while no list is visible; rows already on
                // screen stay in place.
                if (dataListView.getVisibility() == View.GONE) {
                    promptView.showErrorView();
                }
            }

            @Override
            public void onFinish() {
                promptView.hidePrompt();
                // Both swipe indicators are reset, because the same callback serves both refresh
                // and load-more.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    private void onUpdateSuccess(List<Notification> resultEntity) {
        // A refresh replaces everything; a null reply counts as empty and shows the empty prompt.
        dataList.clear();
        if (resultEntity != null) {
            dataList.addAll(resultEntity);
        }
        dataListAdapter.notifyDataSetChanged();
        if (dataList.isEmpty()) {
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadMoreSuccess(List<Notification> resultEntity) {
        // A null or empty page appends nothing and shows a toast saying there is no more data.
        if (resultEntity != null && resultEntity.size() > 0) {
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(context).showToast(R.string.no_more_data);
        }
    }

    /**
     * The server's unread total replaces the badge counts of the Me tab and the main tab bar.
     */
    private void updateUnreadCount(int notReadCount) {
        // The dynamic count takes the server total and the notice count is set to zero, both on
        // the user held by MyApp. updateInstanceUser is called before "notifyUnread" goes out.
        MyApp.getInstance().getUser_2().setNotReadDynamicCount(notReadCount);
        MyApp.getInstance().getUser_2().setNotReadNoticeCount(0);
        MyApp.getInstance().updateInstanceUser();
        Intent intent = new Intent();
        intent.setAction("notifyUnread");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            getActivity().finish();
        }
    }
}
