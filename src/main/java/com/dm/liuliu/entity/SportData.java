/*
 * One workout record: start, end and creation times, duration, distance, speeds, calorie value,
 * start and end places, province, city, share link and the track as a list of MapPoint. It is
 * serializable, so a record and its track can be stored or passed as one object, which works only
 * if MapPoint is serializable too. Most fields have setters; id, create_time and share_url have
 * getters only, so a record built locally leaves them null or 0.
 */
package com.dm.liuliu.entity;

import com.mitalia.lbs.map.MapPoint;
import java.io.Serializable;
import java.util.List;

/**
 * 一次运动记录
 */
public class SportData implements Serializable {

    /**
     * Fixed serialization version id; changing it makes previously serialized records unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /** 运动类型 */
    private String type;
    private long begin_time;
    private long end_time;
    private long create_time;
    /** 秒 */
    private long total_time;
    /** 公里 */
    private float mileage;
    /** 公里/小时 */
    private float av_speed;
    /**
     * best_speed and worst_speed are stored as given; the class never relates them to av_speed or
     * to the track points.
     */
    private float best_speed;
    private float worst_speed;
    /**
     * calorie is a double, while the distance and speed fields are floats.
     */
    private double calorie;
    private String begin_location;
    private String end_location;
    private String province;
    private String city;
    private String share_url;
    /** 轨迹点 */
    private List<MapPoint> record;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getTotal_time() {
        return total_time;
    }

    public void setTotal_time(long total_time) {
        this.total_time = total_time;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public float getAv_speed() {
        return av_speed;
    }

    /**
     * av_speed is never derived from mileage and total_time here; a caller that sets mileage 5 and
     * total_time 1800 must itself set av_speed 10, since 5 km in half an hour is 10 km/h.
     */
    public void setAv_speed(float av_speed) {
        this.av_speed = av_speed;
    }

    public float getBest_speed() {
        return best_speed;
    }

    public void setBest_speed(float best_speed) {
        this.best_speed = best_speed;
    }

    public float getWorst_speed() {
        return worst_speed;
    }

    public void setWorst_speed(float worst_speed) {
        this.worst_speed = worst_speed;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setBegin_location(String begin_location) {
        this.begin_location = begin_location;
    }

    public void setEnd_location(String end_location) {
        this.end_location = end_location;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getShare_url() {
        return share_url;
    }

    public List<MapPoint> getRecord() {
        return record;
    }

    /**
     * Keeps the list reference as given, so later changes to that list show up in this record.
     */
    public void setRecord(List<MapPoint> record) {
        this.record = record;
    }
}
