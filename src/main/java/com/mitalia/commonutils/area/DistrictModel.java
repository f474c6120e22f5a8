/*
 * Filled by Gson from area.json; AreaUtils maps each name to its zip code.
 */
package com.mitalia.commonutils.area;

/**
 * 区县: 名称与邮编.
 */
public class DistrictModel {
    private String name;
    private String zipcode;

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }
}
