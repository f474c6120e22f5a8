/*
 * Shows places near the device's current position, loaded page by page, and returns the one tapped
 * to the caller. A location fix from LocationHelper starts a search; PoiSearchHelper results are
 * appended to dataList and the adapter's footer is set to loading, finished or no more. Scrolling
 * to the end asks for the next page after a short delay. A tapped place comes back as a
 * CustomPoiItem under "selectedPoiItem", while tapping the header returns RESULT_OK with no
 * intent, which the publish screen reads as clearing the location.
 */
package com.dm.liuliu.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.PoiListAdapter;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.view.OnRecyclerLoadMoreListener;
import com.dm.liuliu.entity.CustomPoiItem;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.lbs.location.LocationHelper;
import com.mitalia.lbs.search.PoiSearchHelper;

import java.util.ArrayList;
import java.util.List;

public class DynamicPublishAddressSelectActivity extends CustomBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Places requested per page.
     */
    private static final int DEFAULT_POI_PAGE_SIZE = 10;

    // toolbar
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;

    private Handler handler;

    // 列表
    private RecyclerView dataListView;
    private RecyclerView.LayoutManager layoutManager;
    private List<PoiItem> dataList;
    private PoiListAdapter dataListAdapter;

    /**
     * Last location fix; once set, later pages reuse it instead of locating again.
     */
    private AMapLocation currentLocationData;
    // 页面起始为0
    private int currentPage = -1;
    /**
     * Place the caller had chosen, or null; handed to the adapter in setViewData.
     */
    private CustomPoiItem entity;
    private LocationHelper locationHelper;
    private PoiSearchHelper poiSearchHelper;

    @Override
    protected void onDestroy() {
        // Cancels HTTP requests tied to this activity, stops the location helper, and drops a
        // pending load-more runnable so it cannot start a search after destroy.
        MyApp.getInstance().cancelHttpRequest(this);
        if (locationHelper != null) {
            locationHelper.onDestory();
        }
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_publish_address_select);

        AppHelper.initActivityStyle(this);

        init();
        initToolbar();
        initView();
        setViewData();
    }

    private void init() {
        handler = new Handler();
        dataList = new ArrayList<PoiItem>();
        if (getIntent().getExtras() != null) {
            // Stays null when the caller had no location chosen.
            entity = (CustomPoiItem) getIntent().getExtras().getSerializable("selectedPoiItem");
        }
        dataListAdapter = new PoiListAdapter(this, dataList, new PoiListAdapter.OnClickCallback() {

            @Override
            public void onItemClickCallback(PoiItem item, View v) {
                Intent intent = new Intent();

                // Wraps the library item in the app's own type so it can be put into the bundle as
                // Serializable.
                CustomPoiItem poiEntity = new CustomPoiItem(item);
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectedPoiItem", poiEntity);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);

                finish();
            }

            @Override
            public void onHeaderClickCallback(View v) {
                // No data intent: the publish screen treats this as removing the location.
                setResult(RESULT_OK);

                finish();
            }

            @Override
            public void onFooterClickCallback(boolean hasMore, View v) {
            }

        });

        locationHelper = new LocationHelper(this, new LocationHelper.OnLocationCallback() {

            @Override
            public void onLocationStop() {
            }

            @Override
            public void onLocationStart() {
            }

            @Override
            public void onLocationFinish(AMapLocation aMapLocation) {
                // Null fixes are ignored. currentPage starts at -1, so the first request is page
                // 0; it only advances when results arrive, so a repeated request before then asks
                // for the same page again.
                if (aMapLocation != null) {
                    currentLocationData = aMapLocation;
                    getMoreData(currentPage + 1);
                }
            }

        });
    }

    private void initView() {
        dataListView = (RecyclerView) findViewById(R.id.swipe_target);

        layoutManager = new LinearLayoutManager(this);

        dataListView.addOnScrollListener(new OnRecyclerLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Only runs when the adapter still reports more pages; after the footer switches
                // to loading, the next page is requested 500 ms later through the handler.
                if (dataListAdapter.isHasMore()) {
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
    }

    private void setViewData() {
        dataListAdapter.setSelectedItem(entity);

        dataListView.setLayoutManager(layoutManager);
        dataListView.setAdapter(dataListAdapter);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 隐藏默认toolbar的title文本
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_dynamic_publish_address);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);
    }

    /**
     * Searches around the stored fix, or, when there is none yet, starts locating; the fix
     * callback then requests the page itself.
     */
    private void getMoreData(int page) {
        if (currentLocationData != null) {
            searchPoi(currentLocationData, page);
        } else {
            locationHelper.startLocation(true);
        }
    }

    private void searchPoi(AMapLocation mapLocation, final int page) {
        // The helper and its callback are created once and reused for every page.
        if (poiSearchHelper == null) {
            poiSearchHelper = new PoiSearchHelper(this);
            poiSearchHelper.setPoiResultCallback(new PoiSearchHelper.PoiResultCallback() {

                // Each success advances the field by one rather than copying the returned page
                // number, so responses are taken to arrive in request order; the currentPage and
                // pageCount parameters shadow the field, and the end check uses the parameters,
                // e.g. page 2 of 3 gives 3 >= 3, so the footer shows no more.
                @Override
                public void onSuccess(List<PoiItem> dataList, int currentPage, int pageCount) {
                    // 数据更新逻辑
                    DynamicPublishAddressSelectActivity.this.currentPage++;
                    DynamicPublishAddressSelectActivity.this.dataList.addAll(dataList);
                    dataListAdapter.notifyDataSetChanged();
                    // Pages count from 0. After the last one the footer says so and no further
                    // page is requested.
                    if (currentPage + 1 >= pageCount) {
                        dataListAdapter.setNoMore();
                    } else {
                        dataListAdapter.setLoadingMoreComplete();
                    }
                }

                @Override
                public void onError(String errorReason) {
                }

            });
        }

        // Empty keyword: a search around the coordinates only, ten places per page.
        poiSearchHelper.startSearchPoi("", mapLocation.getLatitude(), mapLocation.getLongitude(),
                page, DEFAULT_POI_PAGE_SIZE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent returns it; the selection read in init is not read
        // again.
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving without setResult gives the caller RESULT_CANCELED, so its location stays as
            // it was.
            case R.id.toolbar_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();
    }
}
