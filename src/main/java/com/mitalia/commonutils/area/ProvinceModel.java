/*
 * Filled by Gson from area.json; AreaUtils walks its city list to build the lookup maps.
 */
package com.mitalia.commonutils.area;

import java.util.List;

/**
 * 省级行政区与其城市.
 */
public class ProvinceModel {
    private String name;
    private List<CityModel> cityList;

    public String getName() {
        return name;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
