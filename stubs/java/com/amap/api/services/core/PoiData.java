// Plain stand-in for the AMap search service (not rebuilt): the places the stand-ins know, read once
// from the data file amap-poi.json on the class path (used by PoiSearch and AMapLocationClient).
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public final class PoiData {
    private static List<PoiItem> items;

    private PoiData() {
    }

    public static synchronized List<PoiItem> all() {
        if (items == null) {
            InputStream in = PoiData.class.getClassLoader().getResourceAsStream("amap-poi.json");
            if (in == null) {
                throw new IllegalStateException("amap-poi.json is not on the class path");
            }
            try {
                items = Arrays.asList(new Gson().fromJson(new InputStreamReader(in, "UTF-8"), PoiItem[].class));
                in.close();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return items;
    }

    /** 地点到 (lat, lng) 的距离，米 */
    public static float distance(PoiItem item, double lat, double lng) {
        LatLonPoint p = item.getLatLonPoint();
        return AMapUtils.calculateLineDistance(new LatLng(p.getLatitude(), p.getLongitude()), new LatLng(lat, lng));
    }

    /** maxMeters 内最近的地点，没有时为 null */
    public static PoiItem nearest(double lat, double lng, float maxMeters) {
        PoiItem nearest = null;
        float best = maxMeters;
        for (PoiItem item : all()) {
            float d = distance(item, lat, lng);
            if (d <= best) {
                best = d;
                nearest = item;
            }
        }
        return nearest;
    }
}
