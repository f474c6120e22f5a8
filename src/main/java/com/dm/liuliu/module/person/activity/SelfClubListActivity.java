/*
 * Shows a paged list of clubs fetched by FollowClubDataRequest with the uid of
 * application.getUser_2(). Pull-to-refresh reloads page 1, and load-more asks for currentPage + 1;
 * both run after a 500 ms delay through one shared Handler. Results are written into dataList and
 * then the ClubListAdapter is notified, while PromptView shows the loading, empty and error states
 * and retries when tapped. Tapping a club opens ClubPageActivity; tapping the tag area of a club
 * not marked followed posts a follow request and sends a local "followed" broadcast. A local
 * receiver updates follow flags, and onDestroy cancels requests, drops pending callbacks and
 * unregisters the receiver.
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
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.ClubListAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.FollowClubDataRequestBean;
import com.dm.liuliu.common.request.bean.FollowClubRequestBean;
import com.dm.liuliu.common.request.impl.FollowClubDataRequest;
import com.dm.liuliu.common.request.impl.FollowClubRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Club;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.activity.ClubPageActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SelfClubListActivity extends CustomBaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in init. onDestroy passes it to cancelHttpRequest to cancel the
     * requests made for this activity.
     */
    private Context context;
    private MyApp application;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;

    private PromptView promptView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView dataListView;

    /**
     * Every delayed load is posted through this single Handler, so onDestroy can drop all of them
     * with one call.
     */
    private Handler handler;
    private MyBroadcastReceiver receiver;
    private FollowClubDataRequest followClubDataRequest;

    /**
     * The last page loaded. A refresh resets it to 1, and it only grows when load-more returns a
     * non-empty list. Example: after pages 1 and 2 it is 2 and the next load-more asks for 3. If
     * page 3 comes back empty, it stays 2, so the next pull asks for 3 again.
     */
    private int currentPage = 1;
    /**
     * Handed to the adapter once in setViewData. After that it is only changed in place (clear,
     * addAll, flag updates), each time followed by notifyDataSetChanged.
     */
    private List<Club> dataList;
    private ClubListAdapter dataListAdapter;

    /**
     * Created on the first follow tap and reused for later ones.
     */
    private FollowClubRequest followClubRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_club_list);
        AppHelper.initActivityStyle(this);

        // The order matters. init creates dataList and the handler used by the listeners in
        // initView, setViewData needs dataListView from initView, and initContentData needs
        // promptView.
        init();
        initToolbar();
        initView();
        setViewData();
        initContentData();
    }

    @Override
    protected void onDestroy() {
        // 取消所属Activity的网路请求
        MyApp.getInstance().cancelHttpRequest(context);
        if (followClubRequest != null) {
            followClubRequest.onDestory();
        }
        if (this.followClubDataRequest != null) {
            this.followClubDataRequest.onDestory();
        }
        // Drops any pending 500 ms load runnables, so no request starts after the activity is
        // destroyed.
        this.handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in init.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void init() {
        context = this;
        application = (MyApp) getApplication();

        dataList = new ArrayList<Club>();

        handler = new Handler();
        receiver = new MyBroadcastReceiver();
        // "followed" is also the action this class sends after a successful follow, so its own
        // broadcast reaches this receiver too.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("followed");
        intentFilter.addAction("cancelFollowed");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_club);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
    }

    private void initView() {
        promptView = (PromptView) findViewById(R.id.promptView);
        promptView.setOnClickCallback(new PromptView.OnClickCallback() {
            @Override
            public void onErrorPromptClick(View view) {
                // Both the error prompt and the empty prompt retry by running the initial load
                // again.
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
                    @Override
                    public void run() {
                        // currentPage is read when the runnable runs, 500 ms after the gesture,
                        // not when the gesture happens.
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

        dataListView = (ListView) findViewById(R.id.swipe_target);
    }

    private void setViewData() {
        dataListAdapter = new ClubListAdapter(this, dataList,
                new ClubListAdapter.OnClickCallBack() {
                    @Override
                    public void onClick(final Club entity, View view) {
                        // Dispatches on the id of the view tapped inside a list row.
                        switch (view.getId()) {
                            case R.id.club_item_root:
                                Intent intent = new Intent(SelfClubListActivity.this,
                                        ClubPageActivity.class);
                                Bundle bundle = new Bundle();
                                // ClubPageActivity receives the club's id under the key "deptid".
                                bundle.putString("deptid", entity.getDeptid());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            case R.id.club_item_tag_container:
                                // Any value other than "1", including null, counts as not
                                // followed. Tapping the tag of a club that is already followed
                                // does nothing.
                                if (!"1".equals(entity.getIsfollow())) {
                                    // 关注
                                    final Dialog loadingDialog = AppHelper.initLoadingDialog(
                                            SelfClubListActivity.this, R.string.submiting);
                                    loadingDialog.show();
                                    if (followClubRequest == null) {
                                        followClubRequest = new FollowClubRequest(
                                                SelfClubListActivity.this);
                                    }
                                    followClubRequest.doPost(new FollowClubRequestBean(
                                                    entity.getDeptid()),
                                            new MsgResponseCallback() {
                                                @Override
                                                public void onSuccess(String msg) {
                                                    // The club is marked followed only after the server
                                                    // reports success. The list is then refreshed to
                                                    // show it.
                                                    entity.setIsfollow("1");
                                                    dataListAdapter.notifyDataSetChanged();

                                                    Intent intent = new Intent();
                                                    Bundle bundle = new Bundle();
                                                    // The broadcast carries the whole Club under
                                                    // "clubData".
                                                    bundle.putSerializable("clubData", entity);
                                                    intent.putExtras(bundle);
                                                    intent.setAction("followed");
                                                    LocalBroadcastManager.getInstance(
                                                            SelfClubListActivity.this)
                                                            .sendBroadcast(intent);

                                                    super.onSuccess(msg);
                                                }

                                                @Override
                                                public void onError(String msg) {
                                                    super.onError(msg);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // The loading dialog shown before doPost is closed
                                                    // here, not in onSuccess or onError.
                                                    loadingDialog.dismiss();
                                                    super.onFinish();
                                                }
                                            });
                                }
                                break;
                        }
                    }
                });
        dataListView.setAdapter(dataListAdapter);

        // The list starts hidden while empty. onLoadDataError treats a hidden list as "nothing
        // shown yet".
        if (dataList.isEmpty()) {
            dataListView.setVisibility(View.GONE);
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    private void getLatestData() {
        if (followClubDataRequest == null) {
            followClubDataRequest = new FollowClubDataRequest(this);
        }
        // A refresh always asks for page 1. Adding "" to the uid turns it into a String for the
        // request bean.
        followClubDataRequest.page(1).doPost(
                new FollowClubDataRequestBean(application.getUser_2().getUid() + "", false),
                new FollowClubDataRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(List<Club> resultEntity) {
                        onUpdateSuccess(resultEntity);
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

    private void getMoreData(int page) {
        if (followClubDataRequest == null) {
            followClubDataRequest = new FollowClubDataRequest(this);
        }
        // The same request object is reused for every page, and page(page) is set before each
        // post.
        followClubDataRequest.page(page).doPost(
                new FollowClubDataRequestBean(application.getUser_2().getUid() + "", false),
                new FollowClubDataRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(List<Club> resultEntity) {
                        onLoadMoreSuccess(resultEntity);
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

    private void onUpdateSuccess(List<Club> resultEntity) {
        // A null result leaves the current list and currentPage as they are. An empty non-null
        // list clears the list.
        if (resultEntity != null) {
            dataList.clear();
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();

            currentPage = 1;
        }

        // Visibility is decided from the adapter after the update. With no rows the list is hidden
        // and the empty prompt is shown.
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadMoreSuccess(List<Club> resultEntity) {
        // Only a non-empty page advances currentPage. A null or empty page shows the no_more_data
        // toast instead.
        if (resultEntity != null && resultEntity.size() > 0) {
            currentPage++;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(this).showToast(R.string.no_more_data);
        }
    }

    private void onLoadDataFinish() {
        // Refresh and load-more share this handler, so both spinners are cleared and the prompt
        // hidden whichever one ran.
        promptView.hidePrompt();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    private void onLoadDataError() {
        // The error prompt appears only while the list is hidden. When rows are already shown, a
        // failed load leaves them in place.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }

    private void initContentData() {
        // The first load follows the same 500 ms delayed path as a pull-to-refresh, with the
        // loading bar shown meanwhile.
        promptView.showLoaddingBar();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLatestData();
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    /**
     * A non-static inner class, so it reads this activity's dataList and adapter directly.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("followed".equals(intent.getAction())) {
                // Every club in the list whose deptid equals the "deptid" extra is marked
                // followed, so duplicate entries all change.
                String deptid = intent.getExtras().getString("deptid");
                for (Club entity : dataList) {
                    if (entity.getDeptid().equals(deptid)) {
                        entity.setIsfollow("1");
                    }
                }
                dataListAdapter.notifyDataSetChanged();
            } else if ("cancelFollowed".equals(intent.getAction())) {
                // Same matching as above, but it sets the flag to "0", which makes the tag
                // tappable for following again.
                String deptid = intent.getExtras().getString("deptid");
                for (Club entity : dataList) {
                    if (entity.getDeptid().equals(deptid)) {
                        entity.setIsfollow("0");
                    }
                }
                dataListAdapter.notifyDataSetChanged();
            }
        }
    }
}
