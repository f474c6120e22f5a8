/*
 * The first getInstance call parses the asset through Gson into ProvinceModel lists. It then walks
 * provinces, cities and districts once to fill the name array and the three lookup maps. The
 * getters return these same collections, not copies. A missing or unreadable file only logs the
 * error, leaving an empty province list and empty maps.
 */
package com.mitalia.commonutils.area;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitalia.commonutils.utils.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区数据, read once from assets/area.json (provinces -> cities -> districts with zip codes).
 * Cities are keyed by name, districts by city name, zip codes by district name.
 */
public class AreaUtils {

    private static final String TAG = "AreaUtils";
    private static final String AREA_FILE = "area.json";
    private static AreaUtils instance;

    private List<ProvinceModel> provinceList = new ArrayList<>();
    private String[] provinceDatas;
    private final Map<String, String[]> citisDatasMap = new HashMap<>();
    private final Map<String, String[]> districtDatasMap = new HashMap<>();
    private final Map<String, String> zipcodeDatasMap = new HashMap<>();

    public static synchronized AreaUtils getInstance(Context context) {
        if (instance == null) {
            // The method is synchronized, so concurrent first calls still build and parse only one
            // instance.
            instance = new AreaUtils(context.getApplicationContext());
        }
        return instance;
    }

    private AreaUtils(Context context) {
        Reader reader = null;
        try {
            // The asset is read as UTF-8 explicitly, so the names do not depend on the platform's
            // default charset.
            reader = new InputStreamReader(context.getAssets().open(AREA_FILE), "UTF-8");
            List<ProvinceModel> list = new Gson().fromJson(reader, new TypeToken<List<ProvinceModel>>() {
            }.getType());
            // Gson returns null for an empty document; the empty list assigned at the field then
            // stays.
            if (list != null) {
                provinceList = list;
            }
        } catch (IOException e) {
            Log.e(TAG, "read " + AREA_FILE, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Sized from the parsed list; index i of provinceDatas is province i of getProvinceList.
        provinceDatas = new String[provinceList.size()];
        for (int i = 0; i < provinceList.size(); i++) {
            ProvinceModel province = provinceList.get(i);
            provinceDatas[i] = province.getName();
            List<CityModel> cities = province.getCityList();
            String[] cityNames = new String[cities.size()];
            for (int j = 0; j < cities.size(); j++) {
                CityModel city = cities.get(j);
                cityNames[j] = city.getName();
                List<DistrictModel> districts = city.getDistrictList();
                String[] districtNames = new String[districts.size()];
                for (int k = 0; k < districts.size(); k++) {
                    DistrictModel district = districts.get(k);
                    districtNames[k] = district.getName();
                    // Keys are bare names, so a district name that appears twice keeps only the
                    // zip code put last.
                    zipcodeDatasMap.put(district.getName(), district.getZipcode());
                }
                // The same applies to cities: a city name shared by two provinces maps to the
                // districts of the one read last.
                districtDatasMap.put(city.getName(), districtNames);
            }
            citisDatasMap.put(province.getName(), cityNames);
        }
    }

    public List<ProvinceModel> getProvinceList() {
        return provinceList;
    }

    public String[] getProvinceDatas() {
        return provinceDatas;
    }

    public Map<String, String[]> getCitisDatasMap() {
        return citisDatasMap;
    }

    public Map<String, String[]> getDistrictDatasMap() {
        return districtDatasMap;
    }

    public Map<String, String> getZipcodeDatasMap() {
        return zipcodeDatasMap;
    }
}
