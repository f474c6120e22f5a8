// Plain stand-in for the AMap POI search service (not rebuilt): searches the places of amap-poi.json
// (see PoiData) within the bound's radius, sorted by distance from its centre, filtered by the query's
// keyword, type and city when given, one page of the query's size (pages count from 0, as the app's
// caller expects: "页面起始为0"). Answers on the main thread with result code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    private static final int CODE_OK = 1000;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final SearchBound searchBound = bound;
        final double lat = bound != null ? bound.center.getLatitude() : 0;
        final double lng = bound != null ? bound.center.getLongitude() : 0;
        // The whole search, reading the places included, runs on the main thread inside this
        // posted task, while the real service looks the places up over the network away from the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> found = new ArrayList<PoiItem>();
                final Map<PoiItem, Float> distances = new HashMap<PoiItem, Float>();
                for (PoiItem item : PoiData.all()) {
                    if (!query.matches(item)) {
                        continue;
                    }
                    if (searchBound != null) {
                        float d = PoiData.distance(item, lat, lng);
                        if (d > searchBound.radius) {
                            continue;
                        }
                        distances.put(item, d);
                    }
                    found.add(item);
                }
                if (searchBound != null && searchBound.distanceSort) {
                    Collections.sort(found, new Comparator<PoiItem>() {
                        @Override
                        public int compare(PoiItem a, PoiItem b) {
                            return Float.compare(distances.get(a), distances.get(b));
                        }
                    });
                }
                int from = Math.min(Math.max(query.pageNum, 0) * query.pageSize, found.size());
                int to = Math.min(from + query.pageSize, found.size());
                int pageCount = (found.size() + query.pageSize - 1) / query.pageSize;
                if (listener != null) {
                    // The code is always 1000 here, whereas the real service gives other result
                    // codes when a request fails.
                    listener.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)), pageCount), CODE_OK);
                }
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** 关键字（名称、地址、类型中含有）、类型（"|" 分隔）、城市，空串为不限 */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(pageSize, 1);
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        boolean matches(PoiItem item) {
            if (!TextUtils.isEmpty(keyword) && !item.getTitle().contains(keyword)
                    && !item.getSnippet().contains(keyword) && !item.getTypeDes().contains(keyword)) {
                return false;
            }
            if (!TextUtils.isEmpty(city) && !item.getCityName().contains(city) && !city.contains(item.getCityName())) {
                return false;
            }
            if (TextUtils.isEmpty(type)) {
                return true;
            }
            for (String t : type.split("\\|")) {
                if (t.length() > 0 && item.getTypeDes().contains(t)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }
}
