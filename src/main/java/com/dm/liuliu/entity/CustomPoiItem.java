/*
 * Copies the id, title, city and coordinates of a map PoiItem into a Serializable object with
 * getters only.
 */
package com.dm.liuliu.entity;

import com.amap.api.services.core.PoiItem;
import java.io.Serializable;

/**
 * 可放进 Bundle 的 POI（发布动态时选择的位置）
 */
public class CustomPoiItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String poiId;
    private String title;
    private String cityName;
    private double lat;
    private double lng;

    /**
     * The values are read once here; later changes to the PoiItem do not reach this object.
     */
    public CustomPoiItem(PoiItem item) {
        this.poiId = item.getPoiId();
        this.title = item.getTitle();
        this.cityName = item.getCityName();
        // Without a LatLonPoint, lat and lng stay at 0.0, which the getters cannot tell apart from
        // a real point at 0,0.
        if (item.getLatLonPoint() != null) {
            this.lat = item.getLatLonPoint().getLatitude();
            this.lng = item.getLatLonPoint().getLongitude();
        }
    }

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }

    public String getCityName() {
        return cityName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
