/*
 * Shows a paged, pull-to-refresh list of users for one catalog, chosen by comparing the "title"
 * argument with the referee and coach strings; any other title loads nearby persons. onCreateView
 * builds the view once through init and initView, and initContentData then starts the first load
 * after a 500 ms delay. getLatestData and getMoreData send the matching request and pass the
 * result to onUpdateSuccess or onLoadMoreSuccess, or to onLoadDataError, with onLoadDataFinish on
 * completion. A successful follow from the list broadcasts "followed" locally, and the receiver
 * registered in init updates the follow flag of matching users in dataList for "followed" and
 * "cancelFollowed". onDestroy cancels requests, drops queued loads and unregisters the receiver.
 */
package com.dm.liuliu.module.dynamic.fragment;

import android.app.Activity;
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
import com.dm.liuliu.common.adapter.OtherUserListAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.AttendtionUserRequestBean;
import com.dm.liuliu.common.request.bean.FollowUserRequestBean;
import com.dm.liuliu.common.request.impl.CoachAndRefereeRequest;
import com.dm.liuliu.common.request.impl.FollowUserRequest;
import com.dm.liuliu.common.request.impl.NearbyPersonRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.UserBase;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;

import java.util.ArrayList;
import java.util.List;

public class AttentionItemFragment extends CustomBaseFragment {

    private ListView dataListView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private PromptView promptView;
    /**
     * Backing list shared with the adapter by reference: refresh clears and refills it, load-more
     * appends to it, and the receiver edits its entries in place, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<UserBase> dataList;
    /**
     * Highest page loaded so far. A non-null refresh result resets it to 1, and load-more asks for
     * currentPage + 1 but increments only when that page returns at least one user. For example,
     * after a refresh it is 1 and a swipe asks for page 2; ten users make it 2, while an empty
     * page leaves it at 1 and shows a toast.
     */
    private int currentPage = 1;
    private OtherUserListAdapter dataListAdapter;
    /**
     * Read from the arguments in onCreateView. A value that matches neither the referee nor the
     * coach string, null included, falls through to the nearby-person request.
     */
    private String catalogTitle;
    /**
     * Runs every delayed load; onDestroy clears all of its pending posts.
     */
    private Handler handler;

    /**
     * Each request object is created on first use, reused for later pages and refreshes, and
     * released in onDestroy only if it was created.
     */
    private FollowUserRequest followUserRequest;
    private NearbyPersonRequest nearbyPersonRequest;
    private CoachAndRefereeRequest coachAndRefereeRequest;

    private MyBroadcastReceiver receiver;
    /**
     * Kept across view recreation so init and initView, along with receiver registration and the
     * first load, run only once per fragment instance.
     */
    private View convertView;
    private Activity activity;
    private Context context;

    public AttentionItemFragment() {
    }

    /**
     * The title goes under the "title" key that onCreateView reads back. An instance made with the
     * bare constructor has no arguments, so that read would fail.
     */
    public static AttentionItemFragment newInstance(String title) {
        AttentionItemFragment f = new AttentionItemFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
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
        MyApp.getInstance().cancelHttpRequest(context);

        if (nearbyPersonRequest != null) {
            nearbyPersonRequest.onDestory();
        }
        if (coachAndRefereeRequest != null) {
            coachAndRefereeRequest.onDestory();
        }
        if (followUserRequest != null) {
            followUserRequest.onDestory();
        }

        // Removes any queued refresh or load-more runnable so it cannot call into the destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in init; LocalBroadcastManager resolves to one
        // application-wide instance, so the activity used there and the context used here reach
        // the same manager.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);


        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read on every view creation, but the cached view keeps whatever request choice the first
        // load made.
        catalogTitle = getArguments().getString("title");

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_attention_item, container, false);
            init();
            initView();
        }
        // 防止View(convertView)重复添加
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    private void init() {
        activity = getActivity();
        context = getContext();
        dataList = new ArrayList<UserBase>();
        handler = new Handler();
        // One receiver per fragment instance, so every tab of this type receives each follow
        // broadcast and updates its own copy of that user.
        receiver=new MyBroadcastReceiver();

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("followed");
        intentFilter.addAction("cancelFollowed");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,intentFilter);
    }

    private void initView() {

        promptView = (PromptView) convertView.findViewById(R.id.promptView);
        // Tapping either the error prompt or the empty prompt restarts the full first-page load.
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
                // The next page number is read when the runnable runs after 500 ms, not when the
                // gesture starts.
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
        // The adapter is given dataList itself, so later edits to that list show up after
        // notifyDataSetChanged.
        dataListAdapter = new OtherUserListAdapter(activity, dataList, new OtherUserListAdapter.OnClickCallback() {
            @Override
            public void onClick(final UserBase entity, View view) {

                switch (view.getId()) {
                    case R.id.otheruser_item_image:
                        // The profile screen receives the uid as a string extra under "uid".
                        Intent intent = new Intent(getContext(), PersonalPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", entity.getUid() + "");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.otheruser_item_tag_container:
                        // The dialog is dismissed in onFinish, so it closes on success or error.
                        final Dialog loadingDialog= AppHelper.initLoadingDialog(getContext(),R.string.submiting);
                        loadingDialog.show();

                        if (followUserRequest == null) {
                            followUserRequest = new FollowUserRequest(getContext());
                        }
                        followUserRequest.doPost(new FollowUserRequestBean(entity.getUid()), new MsgResponseCallback() {
                            @Override
                            public void onSuccess(String msg) {
                                // The entity is marked as followed locally first. The broadcast
                                // then reaches this fragment's own receiver and every other
                                // registered instance, which set "1" on all entries with the same
                                // uid.
                                entity.setFollowing("1");
                                dataListAdapter.notifyDataSetChanged();

                                Intent intent=new Intent();
                                Bundle bundle=new Bundle();
                                bundle.putInt("uid",entity.getUid());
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
                                loadingDialog.dismiss();
                                super.onFinish();
                            }
                        });
                        break;
                }
            }
        });
        dataListView.setAdapter(dataListAdapter);
        // dataList is new and empty here, so the list starts hidden until a load fills it.
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
        }
        initContentData();
    }

    private void getLatestData() {
        // The three-way choice here and in getMoreData must stay in step, or refresh and load-more
        // would page through different catalogs.
        if (getString(R.string.referee).equals(catalogTitle)) {
            AttendtionUserRequestBean bean = new AttendtionUserRequestBean("referee");
            if (coachAndRefereeRequest == null) {
                coachAndRefereeRequest = new CoachAndRefereeRequest(getContext());
            }
            // A refresh always asks for page 1; currentPage is reset only once the result arrives.
            coachAndRefereeRequest.page(1).doPost(bean, new CoachAndRefereeRequest.ResponseCallback() {
                @Override
                public void onFinish() {
                    onLoadDataFinish();
                }

                @Override
                public void onError(String msg) {
                    onLoadDataError();
                }

                @Override
                public void onSuccess(List<UserBase> resultEntity, int count) {
                    onUpdateSuccess(resultEntity, count);
                }
            });
        } else if (getString(R.string.coach).equals(catalogTitle)) {
            AttendtionUserRequestBean bean = new AttendtionUserRequestBean("coach");
            if (coachAndRefereeRequest == null) {
                coachAndRefereeRequest = new CoachAndRefereeRequest(getContext());
            }
            coachAndRefereeRequest.page(1).doPost(bean, new CoachAndRefereeRequest.ResponseCallback() {
                @Override
                public void onFinish() {
                    onLoadDataFinish();
                }

                @Override
                public void onError(String msg) {
                    onLoadDataError();
                }

                @Override
                public void onSuccess(List<UserBase> resultEntity, int count) {
                    onUpdateSuccess(resultEntity, count);
                }
            });
        } else {
            // The nearby-person request takes no bean, only the page.
            if (nearbyPersonRequest == null) {
                nearbyPersonRequest = new NearbyPersonRequest(getContext());
            }
            nearbyPersonRequest.page(1).doPost(new NearbyPersonRequest.ResponseCallback() {
                @Override
                public void onSuccess(List<UserBase> resultEntity, int count) {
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
        }
    }

    /**
     * Mirrors getLatestData with the given page number, but sends each result to onLoadMoreSuccess
     * so it is appended instead of replacing the list.
     */
    private void getMoreData(int pageIndex) {

        if (getString(R.string.referee).equals(catalogTitle)) {
            AttendtionUserRequestBean bean = new AttendtionUserRequestBean("referee");
            if (coachAndRefereeRequest == null) {
                coachAndRefereeRequest = new CoachAndRefereeRequest(getContext());
            }
            coachAndRefereeRequest.page(pageIndex).doPost(bean, new CoachAndRefereeRequest.ResponseCallback() {
                @Override
                public void onFinish() {
                    onLoadDataFinish();
                }

                @Override
                public void onError(String msg) {
                    onLoadDataError();
                }

                @Override
                public void onSuccess(List<UserBase> resultEntity, int count) {
                    onLoadMoreSuccess(resultEntity, count);
                }
            });
        } else if (getString(R.string.coach).equals(catalogTitle)) {
            AttendtionUserRequestBean bean = new AttendtionUserRequestBean("coach");
            if (coachAndRefereeRequest == null) {
                coachAndRefereeRequest = new CoachAndRefereeRequest(getContext());
            }
            coachAndRefereeRequest.page(pageIndex).doPost(bean, new CoachAndRefereeRequest.ResponseCallback() {
                @Override
                public void onFinish() {
                    onLoadDataFinish();
                }

                @Override
                public void onError(String msg) {
                    onLoadDataError();
                }

                @Override
                public void onSuccess(List<UserBase> resultEntity, int count) {
                    onLoadMoreSuccess(resultEntity, count);
                }
            });
        } else {
            if (nearbyPersonRequest == null) {
                nearbyPersonRequest = new NearbyPersonRequest(getContext());
            }
            nearbyPersonRequest.page(pageIndex).doPost(new NearbyPersonRequest.ResponseCallback() {
                @Override
                public void onSuccess(List<UserBase> resultEntity, int count) {
                    onLoadMoreSuccess(resultEntity, count);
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

    }

    /**
     * A null result leaves the old list and currentPage untouched but still runs the emptiness
     * check. A non-null empty list clears the data and shows the empty prompt.
     */
    private void onUpdateSuccess(List<UserBase> resultEntity, int count) {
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
     * An empty or null page counts as the end of the data: currentPage stays unchanged and the
     * user gets a toast, so the next swipe asks for the same page again.
     */
    private void onLoadMoreSuccess(List<UserBase> resultEntity, int count) {
        if (resultEntity != null && resultEntity.size() > 0) {
            currentPage = currentPage + 1;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.getInstance(getContext()).showToast(R.string.no_more_data);
        }
    }

    /**
     * Stops both swipe indicators because the finished request may have come from either the
     * refresh gesture or the load-more gesture.
     */
    private void onLoadDataFinish() {
        promptView.hidePrompt();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Items that are already loaded stay visible after a failed request; the error prompt replaces
     * the list only when nothing is loaded.
     */
    private void onLoadDataError() {
        if (dataList.isEmpty()) {
            dataListView.setVisibility(View.GONE);
            promptView.showErrorView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading bar appears at once, and the request goes out after the same 500 ms delay used
     * by the swipe gestures.
     */
    private void initContentData() {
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

            // Assumes the intent carries an extras bundle with "uid". All entries with that uid
            // are updated, so duplicates in the list stay consistent.
            if("followed".equals(intent.getAction())){
                int uid=intent.getExtras().getInt("uid");
                for(UserBase entity:dataList){
                    if(uid==entity.getUid()){
                        entity.setFollowing("1");
                    }
                }
                dataListAdapter.notifyDataSetChanged();
            }else if("cancelFollowed".equals(intent.getAction())){
                int uid=intent.getExtras().getInt("uid");
                for(UserBase entity:dataList){
                    if(uid==entity.getUid()){
                        entity.setFollowing("0");
                    }
                }
                dataListAdapter.notifyDataSetChanged();
            }
        }
    }
}
