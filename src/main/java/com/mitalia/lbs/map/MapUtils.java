/*
 * Converts two MapPoints to LatLng and returns the straight-line distance between them as computed
 * by AMapUtils, in meters.
 */
package com.mitalia.lbs.map;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * Desc : 地图工具类
 */

public class MapUtils {

    public static float calculateLineDistance(MapPoint mapPoint1, MapPoint mapPoint2) {
        LatLng latLng1 = new LatLng(mapPoint1.getLat(), mapPoint1.getLng());
        LatLng latLng2 = new LatLng(mapPoint2.getLat(), mapPoint2.getLng());
        float distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
        return distance;
    }

}
