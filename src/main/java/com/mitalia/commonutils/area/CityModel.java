/*
 * Gson fills the name and district list from area.json, and AreaUtils reads them through the
 * getters.
 */
package com.mitalia.commonutils.area;

import java.util.List;

/**
 * 城市与其区县.
 */
public class CityModel {
    private String name;
    private List<DistrictModel> districtList;

    public String getName() {
        return name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
