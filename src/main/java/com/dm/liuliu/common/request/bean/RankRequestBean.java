/*
 * Builds a ranking query through setters only: scope, friend filter, province and city,
 * coordinates, period, sport, type and uid. Unset strings stay null.
 */
package com.dm.liuliu.common.request.bean;

public class RankRequestBean {

    /** "0" 全部, "1" 地区, "2" 附近 */
    private String searchType;
    private String goodfriend;
    private String province;
    private String city;
    /**
     * Coordinates are primitive doubles, so leaving them unset holds 0.0, 0.0 rather than null.
     */
    private double lat;
    private double lng;
    /** "7" 或 "30" */
    private String rankDay;
    /**
     * sportType and type are free strings; the bean does not check them against any set of values.
     */
    private String sportType;
    private String type;
    private String uid;

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setGoodfriend(String goodfriend) {
        this.goodfriend = goodfriend;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setRankDay(String rankDay) {
        this.rankDay = rankDay;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
