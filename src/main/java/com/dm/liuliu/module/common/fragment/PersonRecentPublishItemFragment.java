/*
 * Shows one user's recent published dynamics in a paged RecyclerView, with a prompt view for the
 * loading, empty and error states. The first page is fetched through a lazily created request
 * object after a 500 ms delay. Scrolling to the end or tapping the footer asks for the next page,
 * and the results go into the shared dataList that the adapter renders. When the hosting activity
 * reports a data limit, the list is capped near ten entries and further loading is refused. A
 * local broadcast receiver is registered on first view creation and unregistered in onDestroy; it
 * keeps the list in step with dynamics published, edited, deleted, uploaded or followed elsewhere,
 * and can trigger a full refresh.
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
import android.widget.AdapterView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.ImageGridAdapter;
import com.dm.liuliu.common.adapter.PersonalRecentPublishAdapter;
import com.dm.liuliu.common.request.bean.PersonRecentPublishRequestBean;
import com.dm.liuliu.common.request.impl.PersonRecentPublishRequest;
import com.dm.liuliu.common.view.OnRecyclerLoadMoreListener;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.common.activity.GalleryActivity;
import com.dm.liuliu.module.common.interfaces.PersonalPageFragmentListener;
import com.dm.liuliu.module.dynamic.activity.DynamicDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonRecentPublishItemFragment extends CustomBaseFragment {
    /**
     * Cap on shown entries when the host's isDataLimit() is true; it is also the threshold for
     * showing the denial footer text.
     */
    private static final int DEFAULT_LIMIT_MAX_SIZE = 10;

    private Context context;
    private View convertView;
    private PromptView promptView;
    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView dataListView;
    private PersonalRecentPublishAdapter dataListAdapter;
    private List<Dynamic> dataList;
    /**
     * Last page merged into dataList. Load-more asks for currentPage + 1, and the counter only
     * advances when that page comes back non-empty, so a failed or empty load asks for the same
     * page next time. A refresh resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Set only when the host context implements the interface; the data-limit checks below read
     * it.
     */
    private PersonalPageFragmentListener fragmentListener;
    /**
     * Runs the delayed fetches and deletions on the main thread; it is cleared in onDestroy so
     * none of them fire after the fragment is gone.
     */
    private Handler handler;
    private String uid;
    IntentFilter intentFilter;

    private MyBroadcastReceiver receiver;

    private PersonRecentPublishRequest personRecentPublishRequest;

    /**
     * Passes uid and title through the arguments Bundle so they survive fragment recreation;
     * onCreateView reads uid back.
     */
    public static PersonRecentPublishItemFragment newInstance(String title, String uid) {
        PersonRecentPublishItemFragment f = new PersonRecentPublishItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("title", title);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onDestroy() {
        // Cancels in-flight HTTP calls tied to this context, drops pending delayed runnables and
        // releases the request before unregistering, so no callback touches the views of a
        // destroyed fragment.
        MyApp.getInstance().cancelHttpRequest(context);
        handler.removeCallbacksAndMessages(null);
        if (personRecentPublishRequest != null) {
            personRecentPublishRequest.onDestory();
        }
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PersonalPageFragmentListener) {
            fragmentListener = (PersonalPageFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uid = getArguments().getString("uid");
        // The inflated view is kept across onCreateView calls, so init and initView run only once
        // per fragment instance, and with them the receiver registration and the first fetch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_personal_page_recent_publish_item, container, false);
            init();
            initView();
        }
        ViewGroup parent = (ViewGroup) convertView.getParent();
        // A cached view may still be attached to its former container, and a View can have only
        // one parent, so it is detached before being returned.
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    private void init() {
        context = getContext();
        dataList = new ArrayList<>();
        handler = new Handler();
        receiver = new MyBroadcastReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("publishedNewDynamic");
        intentFilter.addAction("updateSingleDynamic");
        intentFilter.addAction("deleteSingleDynamic");
        intentFilter.addAction("uploadFinishDynamic");
        intentFilter.addAction("personalPageRefresh");
        intentFilter.addAction("followed");

        // Registered once here and unregistered in onDestroy, which pairs with the one-time init
        // in onCreateView.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, intentFilter);
    }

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
        dataListAdapter = new PersonalRecentPublishAdapter(getActivity(), dataList, new PersonalRecentPublishAdapter.OnClickCallback() {
            @Override
            public void onItemClickCallback(Dynamic entity, View view) {
                Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dynamicData", entity);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onFooterClickCallback(boolean isHasMore, View view) {
                // Skips the footer load when the adapter reports more data pending, or when the
                // host limits data and the list already has entries.
                if (isHasMore || (fragmentListener.isDataLimit() && dataList != null && dataList.size() > 0)) {
                    return;
                }
                dataListAdapter.setLoadingMore();
                // The loading footer is shown first, then the next page is fetched after 500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData(currentPage + 1);
                    }
                }, 500);
            }

            @Override
            public void onPhotoItemClickCallback(AdapterView<?> parent, View view, int position, long id) {
                ImageGridAdapter adapter = (ImageGridAdapter) parent.getAdapter();
                Intent intent = new Intent(context, GalleryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("imageList", (Serializable) (adapter.getPhotoUrls()));
                bundle.putInt("imageClickedIndex", position);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        dataListView.setLayoutManager(layoutManager);
        dataListView.setAdapter(dataListAdapter);
        dataListView.addOnScrollListener(new OnRecyclerLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is refused once the limited list has entries, or when the adapter says
                // no more data remains.
                if ((fragmentListener.isDataLimit() && dataList != null && dataList.size() > 0) || !dataListAdapter.isHasMore()) {
                    return;
                }
                dataListAdapter.setLoadingMore();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMoreData(currentPage + 1);
                    }
                }, 500);
            }
        });
        // The list starts hidden while empty, so onLoadDataError can tell whether any content is
        // showing.
        if (dataList.isEmpty()) {
            dataListView.setVisibility(View.GONE);
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
        initContentData();
    }

    private void getMoreData(int page) {
        if (personRecentPublishRequest == null) {
            personRecentPublishRequest = new PersonRecentPublishRequest(context);
        }
        // The shared request object is set to the wanted page before posting; its results are
        // appended by onLoadMoreSuccess.
        personRecentPublishRequest.page(page).doPost(new PersonRecentPublishRequestBean(uid), 
				new PersonRecentPublishRequest.ResponseCallback() {
            @Override
            public void onSuccess(List<Dynamic> resultEntity, int code) {
                onLoadMoreSuccess(resultEntity, code);
            }

            @Override
            public void onError(String errorMessage) {
                onLoadDataError();
            }

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }
        });
    }

    private void getLatestData() {
        if (personRecentPublishRequest == null) {
            personRecentPublishRequest = new PersonRecentPublishRequest(context);
        }
        // 刷新的时候加载第1页数据
        personRecentPublishRequest.page(1).doPost(new PersonRecentPublishRequestBean(uid), new PersonRecentPublishRequest.ResponseCallback() {
            @Override
            public void onSuccess(List<Dynamic> resultEntity, int code) {
                onUpdateSuccess(resultEntity, code);
            }

            @Override
            public void onError(String errorMessage) {
                onLoadDataError();
            }

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }
        });
    }

    /**
     * Replaces the whole list with page one. A null result leaves the old list untouched, but
     * visibility and prompts are still updated from the adapter's state.
     */
    private void onUpdateSuccess(List<Dynamic> result, int interval) {
        if (result != null) {
            dataList.clear();
            // Under the data limit, a result of ten or more entries is trimmed to a leading slice
            // instead of being copied whole.
            if (fragmentListener.isDataLimit() && result.size() >= DEFAULT_LIMIT_MAX_SIZE) {
                dataList.addAll(result.subList(0, DEFAULT_LIMIT_MAX_SIZE - 1));
            } else {
                dataList.addAll(result);
            }
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        }
        // An empty adapter hides the list and shows the empty prompt, whose click retries through
        // initContentData.
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
            promptView.showEmptyView();
        } else {
            dataListView.setVisibility(View.VISIBLE);
            // When the limited list is full, the footer shows the denial text instead of offering
            // more.
            if (fragmentListener.isDataLimit() && dataListAdapter.getItemCount() >= DEFAULT_LIMIT_MAX_SIZE) {
                dataListAdapter.setNoMore(getString(R.string.get_more_deny));
            }
        }
    }

    private void onLoadMoreSuccess(List<Dynamic> result, int interval) {
        // An empty or null page means the end has been reached, so currentPage is left as is and
        // the footer shows the no-more-data text.
        if (result != null && result.size() > 0) {
            currentPage += 1;
            // Example under the limit: with 7 entries and a 5-item page, min(5, 10 - 7) = 3 items
            // are inserted at the front. With 12 entries, 10 - 12 = -2 is clamped to 0 and nothing
            // is added. In both cases the footer then shows the denial text.
            if (fragmentListener.isDataLimit()) {
                // Fill the list up to the limit, never past the size of the result
                dataList.addAll(0, result.subList(0, Math.max(0, Math.min(result.size(), DEFAULT_LIMIT_MAX_SIZE - dataList.size()))));
                dataListAdapter.setNoMore(getString(R.string.get_more_deny));
            } else {
                // Without a limit, the page is appended at the end.
                dataList.addAll(result);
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
        // Errors replace the screen with the error prompt only when no list is shown; otherwise
        // the existing items stay visible.
        if (dataListView.getVisibility() == View.GONE) {
            promptView.showErrorView();
        }
    }

    private void initContentData() {
        // Shared entry for the first load, prompt retries and the personalPageRefresh broadcast.
        // It shows the loader, re-enables load-more, then fetches page one after 500 ms.
        promptView.showLoaddingBar();
        dataListAdapter.setHasMore();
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
            // New dynamics are prepended only when their type is person.
            if ("publishedNewDynamic".equals(intent.getAction())) {
                Dynamic dynamicData = (Dynamic) intent.getExtras().getSerializable("dynamicData");
                if ("person".equals(dynamicData.getType())) {
                    dataList.add(0, dynamicData);
                    dataListAdapter.notifyDataSetChanged();
                }
            } else if ("updateSingleDynamic".equals(intent.getAction())) {
                Dynamic dynamicData = (Dynamic) intent.getExtras().getSerializable("dynamicData");
                // Finds the old copy through Dynamic.equals and replaces it in place; entries not
                // in the list are ignored.
                int i = dataList.indexOf(dynamicData);
                if (i >= 0) {
                    dataList.set(i, dynamicData);
                    dataListAdapter.notifyDataSetChanged();
                }
            } else if ("deleteSingleDynamic".equals(intent.getAction())) {
                final Dynamic dynamicData = (Dynamic) intent.getExtras().getSerializable("dynamicData");
                // Removal waits 500 ms. dynamicData is final so the runnable can capture it, and
                // the adapter is refreshed only if an entry was actually removed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList.remove(dynamicData))
                            dataListAdapter.notifyDataSetChanged();
                    }
                }, 500);
            } else if ("uploadFinishDynamic".equals(intent.getAction())) {
                Dynamic dynamicData = (Dynamic) intent.getExtras().getSerializable("dynamicData");
                // Matched by getIuid rather than equals, and only the first match is replaced.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dynamicData.getIuid().equals(dataList.get(i).getIuid())) {
                        dataList.set(i, dynamicData);
                        dataListAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if ("followed".equals(intent.getAction())) {
                // Every entry by the followed user is marked as followed by setting its following
                // flag to 1.
                int uid = intent.getExtras().getInt("uid");
                for (Dynamic dynamicEntity : dataList) {
                    if (uid == dynamicEntity.getUid()) {
                        dynamicEntity.setFollowing("1");
                    }
                }
                dataListAdapter.notifyDataSetChanged();
            } else if ("personalPageRefresh".equals(intent.getAction())) {
                initContentData();
            }
        }
    }
}
