/*
 * Ranking filter holding the search type, goodfriend, province, city and a latitude and longitude,
 * all with getters and setters. It is serializable so the whole filter can be stored or passed as
 * one object.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 排行榜筛选条件
 */
public class SportRankFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "0" 全部, "1" 地区, "2" 附近 */
    private String searchType;
    private String goodfriend;
    private String province;
    private String city;
    /**
     * lat and lng are primitives that default to 0.0, so an unset position cannot be told apart
     * from the point 0,0.
     */
    private double lat;
    private double lng;

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getGoodfriend() {
        return goodfriend;
    }

    public void setGoodfriend(String goodfriend) {
        this.goodfriend = goodfriend;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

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
}
