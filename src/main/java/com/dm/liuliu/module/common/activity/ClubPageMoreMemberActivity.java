/*
 * Shows a paged, pull-to-refresh list of a club's members (the toolbar title names coaches and
 * referees) and lets the user follow them. onCreate runs init, initToolbar and then initView,
 * which wires the prompt view, the swipe layout and the adapter, and starts the first load. Every
 * load goes through one ClubMemberDataRequest carrying the club's deptid and is delayed 500 ms on
 * the shared Handler. Results land in dataList, the list the adapter displays, and currentPage
 * tracks the last page appended. Follow state is kept in step across screens through local
 * "followed" and "cancelFollowed" broadcasts, which this screen both sends and receives.
 */
package com.dm.liuliu.module.common.activity;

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
import com.dm.liuliu.common.request.bean.ClubMemberDataRequestBean;
import com.dm.liuliu.common.request.bean.FollowUserRequestBean;
import com.dm.liuliu.common.request.impl.ClubMemberDataRequest;
import com.dm.liuliu.common.request.impl.FollowUserRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Club;
import com.dm.liuliu.entity.UserBase;
import com.dm.liuliu.module.CustomBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部介绍页： 教练/裁判列表
 */
public class ClubPageMoreMemberActivity extends CustomBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set to this activity in init. It is used as the request context and as the tag passed to
     * cancelHttpRequest in onDestroy.
     */
    private Context context;
    /** ToolBar */
    private Toolbar toolbar;
    /** ToolBar Title */
    private TextView  toolbarTitle;
    /** ToolBar Back */
    private View      toolbarBack;
    /** 数据容器 */
    private List<UserBase> dataList;
    /** 数据Adapter */
    private OtherUserListAdapter dataListAdapter;
    /** 数据展示提示控件 */
    private PromptView promptView;
    /** 数据展示容器 */
    private ListView dataListView;
    /** 刷新容器 */
    private SwipeToLoadLayout swipeToLoadLayout;
    /** Handler */
    private Handler handler;
    /** 俱乐部页信息 */
    private Club entity;
    /** 关注数据请求 */
    private FollowUserRequest                followUserRequest;
    /** 数据请求 */
    private ClubMemberDataRequest            clubMemberDataRequest;
    /**
     * Number of the last page merged into dataList. A refresh resets it to 1 and each non-empty
     * load-more adds 1, so the next load-more asks for currentPage + 1.
     */
    private int                              currentPage   = 1;
    /** BroadcastReceiver */
    private MyBroadcastReceiver              receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        AppHelper.initActivityStyle(this);

        // init must run first: it creates dataList and handler, which initView hands to the
        // adapter and uses to schedule the first load, and it reads the club whose deptid every
        // request needs.
        init();
        initToolbar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancels in-flight HTTP requests tagged with this context, then releases the two request
        // objects if they were ever created; both are built lazily.
        MyApp.getInstance().cancelHttpRequest(context);
        if (followUserRequest != null) {
            followUserRequest.onDestory();
        }
        if (clubMemberDataRequest != null) {
            clubMemberDataRequest.onDestory();
        }
        // Drops any pending 500 ms load runnables so that no request starts after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in init.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * <li>功能描述：页面参数初始化
     */
    private void init() {
        context = this;
        // The launching Intent must carry extras with a Club under "clubData"; its deptid is sent
        // with every member request.
        entity = (Club) getIntent().getExtras().getSerializable("clubData");
        dataList = new ArrayList<>();
        handler = new Handler();

        // Listens on the local broadcast manager for both follow actions, so rows followed or
        // unfollowed elsewhere update here.
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("followed");
        intentFilter.addAction("cancelFollowed");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * <li>功能描述：初始化ToolBar
     */
    private void initToolbar() {
        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_coach_and_referee);

        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        // The back view is shown and handled by onClick, which finishes the screen.
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
    }

    /**
     * <li>功能描述：初始化数据展示控件
     */
    private void initView() {
        promptView = (PromptView) findViewById(R.id.promptView);
        // Tapping either the error prompt or the empty prompt restarts the initial load.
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

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // Load-more asks for the page after currentPage after a 500 ms delay on the shared
        // handler; for example, with currentPage at 2 it requests page 3.
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData(currentPage + 1);
                    }
                }, 500L);
            }
        });
        // Refresh always reloads page 1 and replaces the list when the result returns.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLatestData();
                    }
                }, 500L);
            }
        });

        dataListView = (ListView) findViewById(R.id.swipe_target);
        dataListView.setOnItemClickListener(this);
        // The callback receives the row's UserBase and the tapped view; only the follow tag
        // container is acted on.
        dataListAdapter = new OtherUserListAdapter(ClubPageMoreMemberActivity.this, dataList, new OtherUserListAdapter.OnClickCallback() {
            @Override
            public void onClick(final UserBase entity, View target) {
                switch (target.getId()) {
                    case R.id.otheruser_item_tag_container:
                        // Rows already marked "1" (following) are ignored, so a second tap sends
                        // no request.
                        if (!"1".equals(entity.getFollowing())) {
                            final Dialog loadingDialog = AppHelper.initLoadingDialog(ClubPageMoreMemberActivity.this, R.string.submiting);
                            loadingDialog.show();
                            // The follow request object is created on first use and reused
                            // afterward.
                            if (followUserRequest == null) {
                                followUserRequest = new FollowUserRequest(ClubPageMoreMemberActivity.this);
                            }
                            followUserRequest.doPost(new FollowUserRequestBean(entity.getUid()), new MsgResponseCallback() {
                                @Override
                                public void onSuccess(String resultEntity) {
                                    // Marks the row as followed locally, then broadcasts
                                    // "followed" with the uid as an int. This activity's own
                                    // receiver gets it as well and sets the same flag again, while
                                    // other registered screens update their rows.
                                    entity.setFollowing("1");
                                    dataListAdapter.notifyDataSetChanged();
                                    // Fire Broadcast
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("uid", entity.getUid());
                                    intent.putExtras(bundle);
                                    intent.setAction("followed");
                                    LocalBroadcastManager.getInstance(ClubPageMoreMemberActivity.this).sendBroadcast(intent);
                                    super.onSuccess(resultEntity);
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                }

                                @Override
                                public void onFinish() {
                                    // The dialog is local to this click, so each follow tap shows
                                    // and dismisses its own.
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

        initContentData();
    }

    /**
     * <li>功能描述：初始化数据展示内容
     */
    private void initContentData() {
        List<UserBase> otherUserList = null;
        if (otherUserList == null || otherUserList.size() == 0) {
            // Shows the loading prompt and schedules a first-page load 500 ms later. It is called
            // at startup and from both prompt retries.
            promptView.showLoaddingBar();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLatestData();
                }
            }, 500L);
        }
    }

    /**
     * <li>功能描述：刷新最新数据
     */
    private void getLatestData() {
        // The member request is created lazily and shared by refresh and load-more; page(1) is
        // chained before doPost to ask for the first page.
        if (clubMemberDataRequest == null) {
            clubMemberDataRequest = new ClubMemberDataRequest(this.context);
        }
        // onFinish clears the prompt and both swipe spinners, onError may show the error prompt,
        // and onSuccess replaces the list.
        clubMemberDataRequest.page(1).doPost(new ClubMemberDataRequestBean(entity.getDeptid(), false), new ClubMemberDataRequest.ResponseCallback() {
            @Override
            public void onFinish() {
                onLoadDataFinish();
            }

            @Override
            public void onError(String code) {
                onLoadDataError();
            }

            @Override
            public void onSuccess(List<UserBase> resultEntity) {
                onUpdateSuccess(resultEntity);
            }
        });
    }

    /**
     * <li>功能描述：获取更多数据
     */
    private void getMoreData(int currentIndex) {
        if (clubMemberDataRequest == null) {
            clubMemberDataRequest = new ClubMemberDataRequest(this.context);
        }
        // Same request with the given page number, but a success appends to the list instead of
        // replacing it.
        clubMemberDataRequest.page(currentIndex).doPost(new ClubMemberDataRequestBean(entity.getDeptid(), false), new ClubMemberDataRequest.ResponseCallback() {
            @Override
            public void onFinish() {
                onLoadDataFinish();
            }

            @Override
            public void onError(String code) {
                onLoadDataError();
            }

            @Override
            public void onSuccess(List<UserBase> resultEntity) {
                onLoadMoreSuccess(resultEntity);
            }
        });
    }

    /**
     * <li>功能描述：更新数据成功
     */
    private void onUpdateSuccess(List<UserBase> resultEntity) {
        // A null result leaves the old rows and currentPage untouched. A non-null result, even an
        // empty one, replaces everything and resets paging to page 1.
        if (resultEntity != null) {
            dataList.clear();
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        }
        // The decision uses the adapter count, so an empty result, or a null result on an empty
        // list, hides the list and shows the empty prompt, whose tap retries.
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <li>功能描述：加载更多成功
     */
    private void onLoadMoreSuccess(List<UserBase> resultEntity) {
        // currentPage advances only when rows arrive. For example, at page 1 a load-more for page
        // 2 that returns 10 users sets it to 2. An empty page instead shows the no-more-data toast
        // and leaves it at 1, so the next pull asks for page 2 again.
        if (resultEntity != null && resultEntity.size() > 0) {
            currentPage += 1;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(this).showToast(R.string.no_more_data);
        }
    }

    /**
     * <li>功能描述：加载数据结束，隐藏提醒控件容器
     */
    private void onLoadDataFinish() {
        // Runs for both refresh and load-more, so it stops whichever spinner was active and hides
        // the loading prompt.
        promptView.hidePrompt();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * <li>功能描述：加载数据错误，显示提醒控件容器
     */
    private void onLoadDataError() {
        // The error prompt appears only when the list view is GONE, which onUpdateSuccess sets for
        // an empty list; when rows are shown, a failed load leaves them in place.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }

    /**
     * 按钮点击反馈函数
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /** 返回按钮被点击 */
            case R.id.toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Jump to Personal Page
        Intent intent = new Intent(this, PersonalPageActivity.class);
        Bundle bundle = new Bundle();
        // position indexes dataList directly, and the uid goes to PersonalPageActivity as a String
        // under "uid".
        bundle.putString("uid", "" + dataList.get(position).getUid());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Applies follow changes broadcast by any screen. Every row whose uid matches the int "uid"
     * extra is set to "1" for "followed" or "0" for "cancelFollowed", then the list is redrawn.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("followed".equals(intent.getAction())) {
                int uid = intent.getExtras().getInt("uid");
                for (UserBase entity : dataList) {
                    if (uid == entity.getUid()) {
                        entity.setFollowing("1");
                    }
                }
                dataListAdapter.notifyDataSetChanged();
            } else {
                if ("cancelFollowed".equals(intent.getAction())) {
                    int uid = intent.getExtras().getInt("uid");
                    for (UserBase entity : dataList) {
                        if (uid == entity.getUid()) {
                            entity.setFollowing("0");
                        }
                    }
                    dataListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
