/*
 * Carries latitude and longitude as strings plus an int type, all fixed at construction.
 */
package com.dm.liuliu.common.request.bean;

public class DynamicDataRequestBean {

    private String lat;
    private String lng;
    private int type;

    public DynamicDataRequestBean(String lat, String lng, int type) {
        this.lat = lat;
        this.lng = lng;
        this.type = type;
    }
}
