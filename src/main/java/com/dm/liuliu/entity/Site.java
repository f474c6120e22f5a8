/*
 * Province, city and district strings for a place, serializable so a Site can be stored or passed
 * whole. All three start null until a setter assigns them.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;

/**
 * 地区（省、市、区）
 */
public class Site implements Serializable {

    /**
     * Fixed serialization version id.
     */
    private static final long serialVersionUID = 1L;

    private String province;
    private String city;
    private String district;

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

    public void setDistrict(String district) {
        this.district = district;
    }
}
