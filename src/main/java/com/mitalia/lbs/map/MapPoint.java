/*
 * A serializable value object for one track point, holding position, time in seconds, elevation,
 * speed and a pause marker, with plain accessors.
 */
package com.mitalia.lbs.map;

import java.io.Serializable;

/**
 * 运动轨迹点
 */
public class MapPoint implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized points readable after edits to this class, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private double lat;
    private double lng;
    /** 秒 */
    private long point_time;
    /** 海拔（米） */
    private int evevation;
    /** 公里/小时 */
    private float speed;
    /** 1 为暂停处的点 */
    private int type;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPoint_time(long point_time) {
        this.point_time = point_time;
    }

    public void setEvevation(int evevation) {
        this.evevation = evevation;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
