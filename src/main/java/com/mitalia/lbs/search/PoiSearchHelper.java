/*
 * Runs asynchronous AMap keyword searches for points of interest within 8000 meters of a center
 * point and reports results page by page through PoiResultCallback. startSearchPoi records the
 * page and center, replaces the query and search objects and starts the request. onPoiSearched
 * later matches the response against the latest query and turns result codes into onSuccess or
 * onError calls.
 */
package com.mitalia.lbs.search;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchHelper implements PoiSearch.OnPoiSearchListener {

    private static final String TAG = PoiSearchHelper.class.getName();
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    protected PoiResult poiResult;
    private int currentPage = 0;
    /**
     * Search center, reused across searches; it stays at 0,0 until a search passes a non-zero
     * position.
     */
    private LatLonPoint lp = new LatLonPoint(0, 0);
    private Context context;
    private PoiResultCallback poiResultCallback;

    public interface PoiResultCallback {
        void onSuccess(List<PoiItem> poiItemList, int currentTotalPage, int totalPage);

        void onError(String msg);
    }

    public PoiSearchHelper(Context context) {
        this.context = context;
    }

    public PoiResultCallback getPoiResultCallback() {
        return poiResultCallback;
    }

    public void setPoiResultCallback(PoiResultCallback poiResultCallback) {
        this.poiResultCallback = poiResultCallback;
    }

    /**
     * Both values must be non-zero to move the center, so (0, 116.4) keeps the previous one.
     */
    private void setLatLonPoint(double latitude, double longitude) {
        if (latitude != 0 && longitude != 0) {
            lp.setLatitude(latitude);
            lp.setLongitude(longitude);
        }
    }

    public void startSearchPoi(String toSearch, double latitude, double longitude, int page, int keyPageSize) {
        currentPage = page;
        setLatLonPoint(latitude, longitude);
        try {
            // Type and city are passed as empty strings; the area comes from the circular bound
            // set below.
            query = new PoiSearch.Query(toSearch, "", "");
            query.setPageSize(keyPageSize);// 设置每页最多返回多少条poiitem
            query.setPageNum(page);// 设置查询页码
            poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 8000, true));
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            // Any exception while building or starting the search is reported as an initialization
            // failure instead of being thrown.
            e.printStackTrace();
            if (poiResultCallback != null) {
                poiResultCallback.onError("高德地图初始化失败");
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        Log.d(TAG, "rCode=" + rCode);
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A response to an earlier query, replaced by a newer startSearchPoi call, fails
                // this check and produces no callback at all.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    ArrayList<PoiItem> poiItems = poiResult.getPois();// 取得poiitem数据
                    if (poiItems != null && poiItems.size() > 0) {
                        if (poiResultCallback != null) {
                            // currentPage is the page of the latest request, passed along with the
                            // total page count from the result.
                            poiResultCallback.onSuccess(poiItems, currentPage, result.getPageCount());
                        }
                    } else {
                        if (poiResultCallback != null) {
                            poiResultCallback.onError("没有数据");
                        }
                    }
                }
            }

        } else if (rCode == 27) {
            // Codes 27 and 32 get their own network and key messages; any other code besides 1000
            // is reported with its number.
            Log.d(TAG, "搜索失败,请检查网络连接");
            if (poiResultCallback != null) {
                poiResultCallback.onError("搜索失败,请检查网络连接");
            }
        } else if (rCode == 32) {
            Log.d(TAG, "key验证无效！");
            if (poiResultCallback != null) {
                poiResultCallback.onError("key验证无效！");
            }
        } else {
            Log.d(TAG, "未知错误，请稍后重试!错误码为" + rCode);
            if (poiResultCallback != null) {
                poiResultCallback.onError("未知错误，请稍后重试!错误码为" + rCode);
            }
        }
    }

    /**
     * Single-item lookups are not used, so this callback does nothing.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
