/*
 * Searches information items by a typed query and shows the results in a paged, pull-to-refresh
 * list. A submitted query is stored in content and fetched as page 1 through one lazily created
 * InformationDataSearchRequest. Refresh repeats page 1 and load-more asks for currentPage + 1,
 * both after a 500 ms handler delay. Page 1 results replace dataList, which the adapter shares,
 * and show the result count, while later pages are appended. Tapping a row opens
 * InformationDetailActivity, and the toolbar back button finishes the screen.
 */
package com.dm.liuliu.module.information.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.dm.liuliu.common.adapter.InformationListAdapter;
import com.dm.liuliu.common.request.bean.InformationSearchRequestBean;
import com.dm.liuliu.common.request.impl.InformationDataSearchRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.CustomSearchView;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Information;
import com.dm.liuliu.module.CustomBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InformationSearchActivity extends CustomBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CustomSearchView searchView;
    private InformationListAdapter dataListAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView dataListView;
    private Handler handler;
    private PromptView promptView;
    private InformationDataSearchRequest informationDataSearchRequest;
    private List<Information> dataList;
    private TextView searchResultText;
    private String searchPromptFormat;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;

    /**
     * Last page loaded for the current query. It starts at 1, is reset to 1 by a new search or a
     * refresh, and rises by one only when a load-more returns items.
     */
    private int currentPage = 1;
    /**
     * Query text from the latest onSearch. Refresh and load-more reuse it, so they repeat that
     * search instead of reading the search box again.
     */
    private String content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_search);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancels HTTP work tagged with this activity and releases the search request. It then
        // drops any delayed refresh or load-more runnables, so none of them call getLatestData or
        // getMoreData after the views are gone.
        MyApp.getInstance().cancelHttpRequest(this);
        if (informationDataSearchRequest != null) {
            informationDataSearchRequest.onDestory();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        handler = new Handler();
        dataList = new ArrayList<>();
        searchPromptFormat = getResources().getString(R.string.search_prompt);
    }

    private void initView() {
        searchView = (CustomSearchView) findViewById(R.id.searchview);
        searchResultText = (TextView) findViewById(R.id.search_result_prompt);
        searchView.setSearchViewListener(new CustomSearchView.SearchViewListener() {
            @Override
            public void onRefreshAutoComplete(String text) {
            }

            @Override
            public void onSearch(String text) {
                // A new query empties and hides the list, shows the loading bar and hides the old
                // result count before fetching page 1. The list reappears in onUpdateSuccess when
                // results arrive.
                clearDataAndResetView();
                promptView.showLoaddingBar();
                content = text;
                currentPage = 1;
                hideSearchResultText();
                getLatestData();
            }
        });
        promptView = (PromptView) findViewById(R.id.promptView);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After a 500 ms delay this asks for the page after currentPage. For example, with
                // pages 1 and 2 loaded, currentPage is 2 and page 3 is requested.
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
                // Pull-to-refresh re-runs the stored query from page 1 after the same delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLatestData();
                    }
                }, 500);
            }
        });
        dataListView = (ListView) findViewById(R.id.swipe_target);
        dataListAdapter = new InformationListAdapter(this, dataList);
        dataListView.setAdapter(dataListAdapter);
        dataListView.setOnItemClickListener(this);

    }


    private void clearDataAndResetView() {
        dataList.clear();
        dataListAdapter.notifyDataSetChanged();
        dataListView.setVisibility(View.GONE);
    }

    private void getLatestData() {
        // The request object is created on first use and shared with getMoreData. Success replaces
        // the list, and onFinish clears every loading indicator.
        if (informationDataSearchRequest == null) {
            informationDataSearchRequest = new InformationDataSearchRequest(InformationSearchActivity.this);
        }
        informationDataSearchRequest.page(1).doPost(new InformationSearchRequestBean(content), new InformationDataSearchRequest.ResponseCallback() {
            @Override
            public void onSuccess(List<Information> resultEntity, int searchResultCount) {
                onUpdateSuccess(resultEntity, searchResultCount);
            }

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }

    private void getMoreData(int pageIndex) {
        // Posts the same stored query for the given page through the shared request object. A
        // successful result is appended by onLoadMoreSuccess.
        if (informationDataSearchRequest == null) {
            informationDataSearchRequest = new InformationDataSearchRequest(InformationSearchActivity.this);
        }
        informationDataSearchRequest.page(pageIndex).doPost(new InformationSearchRequestBean(content), new InformationDataSearchRequest.ResponseCallback() {
            @Override
            public void onSuccess(List<Information> resultEntity, int searchResultCount) {
                onLoadMoreSuccess(resultEntity, searchResultCount);
            }

            @Override
            public void onFinish() {
                onLoadDataFinish();
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_information_search);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);
    }

    private void onUpdateSuccess(List<Information> resultEntity, int searchResultCount) {
        // A null result keeps the previous items, but the list visibility and the result count are
        // still refreshed. An empty, non-null result clears and hides the list, so the count text
        // alone shows the outcome.
        if (resultEntity != null) {
            dataList.clear();
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
            currentPage = 1;
        }
        if (dataListAdapter.isEmpty()) {
            dataListView.setVisibility(View.GONE);
        } else {
            dataListView.setVisibility(View.VISIBLE);
        }
        showSearchResultCount(searchResultCount);
    }

    private void onLoadMoreSuccess(List<Information> resultEntity, int searchResultCount) {
        // Only a non-empty page advances currentPage. For example, with currentPage 2, a load-more
        // asks for page 3; if that comes back empty, the no_more_data toast shows and currentPage
        // stays 2, so the next pull asks for page 3 again.
        if (resultEntity == null || resultEntity.size() <= 0) {
            ToastHelper.getInstance(this).showToast(R.string.no_more_data);
        } else {
            currentPage++;
            dataList.addAll(resultEntity);
            dataListAdapter.notifyDataSetChanged();
        }
    }

    private void onLoadDataFinish() {
        // Runs from each request's onFinish callback. It clears the loading bar and both swipe
        // indicators, whether the call was a refresh or a load-more.
        promptView.hidePrompt();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    public void showSearchResultCount(int resultCount) {
        // Fills the count into the search_prompt format string, so that resource needs a
        // placeholder that accepts an int.
        searchResultText.setText(String.format(searchPromptFormat, resultCount));
        searchResultText.setVisibility(View.VISIBLE);
    }

    public void hideSearchResultText() {
        searchResultText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen with the tapped Information as a Serializable extra and its id
        // as a string. The position indexes dataList directly, the same list the adapter was built
        // on.
        Intent intent = new Intent(InformationSearchActivity.this, InformationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("informationData", dataList.get(position));
        bundle.putString("informationId", "" + dataList.get(position).getIid());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
