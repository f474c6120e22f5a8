/*
 * Drives an AMap instance: getting it from a SupportMapFragment, forwarding location fixes to a
 * map location source, placing image markers, moving and zooming the camera, taking screenshots
 * and drawing a red track. The track code keeps one PolylineOptions between calls and keeps
 * appending points to it. A point whose type equals isBreakPoint ends the current run, which is
 * then drawn dashed, and a new run starts at the following point. isBreakPoint is static, so
 * setBreakPointTag changes it for every instance.
 */
package com.mitalia.lbs.map;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

/**
 * Desc : 地图帮助类
 */

public class AMapHelper {

    /**
     * MapPoint type value that marks a break in the track; shared by all instances.
     */
    public static int isBreakPoint = 1;
    private static final int DEFAULT_LINE_WIDTH = 20;

    private AMap aMap;
    private MapLocationListener mapLocationListener;
    private PolylineOptions polylineOptions;

    /**
     * The fragment must be a SupportMapFragment, otherwise the cast throws ClassCastException.
     */
    public static AMapHelper newInstance(Fragment fragment) {
        return new AMapHelper(((SupportMapFragment) fragment).getMap());
    }

    public static AMapHelper newInstance(AppCompatActivity activity, int resId) {
        return new AMapHelper((((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(resId))).getMap());
    }

    public AMap getMap() {
        return aMap;
    }

    public AMapHelper(AMap aMap) {
        this.aMap = aMap;
    }

    public static class MapLocationType {
        public static final int MAP_LOCATE = 1;
        public static final int MAP_FOLLOW_LOCATION = 2;
        public static final int MAP_ROTATE = 3;
    }

    public void setMapLocationType(int type) {
        aMap.setMyLocationType(type);
    }

    /**
     * The listener is registered as the map's location source and also kept so setLocationChange
     * can push fixes into it.
     */
    public void setMapLocationListener(MapLocationListener mapLocationListener) {
        aMap.setLocationSource(mapLocationListener);
        this.mapLocationListener = mapLocationListener;
    }

    /**
     * Fixes are dropped silently until a listener has been set.
     */
    public void setLocationChange(AMapLocation aMapLocation) {
        if (mapLocationListener != null)
            mapLocationListener.setLocationChange(aMapLocation);
    }

    public void setBreakPointTag(int pointTag) {
        isBreakPoint = pointTag;
    }

    /**
     * 在地图上添加marker
     */
    public void addImageMarker(LatLng latLng, BitmapDescriptor icon) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(icon);
        markerOptions.position(latLng);
        aMap.addMarker(markerOptions);
    }

    public void addImageMarkerFromResource(double lat, double lon, int resId) {
        addImageMarker(new LatLng(lat, lon), BitmapDescriptorFactory.fromResource(resId));
    }

    /**
     * 改变地图中心位置
     */
    public void moveCamera(double lat, double lon) {
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
    }

    /**
     * 改变地图缩放比例
     */
    public void zoomTo(float zoom) {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /**
     * 截屏
     *
     * @param mapScreenShotListener 截屏回调
     */
    public void getScreenShot(MapScreenShotListener mapScreenShotListener) {
        aMap.getMapScreenShot(mapScreenShotListener);
    }

    /**
     * Appends one new point to the current run; mResult is only read here to check the point
     * before it, and a list of zero or one entries is treated as having no break.
     */
    public void addPolyLine(List<MapPoint> mResult, MapPoint mapPoint) {
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions();
        }
        LatLng latLng = new LatLng(mapPoint.getLat(), mapPoint.getLng());
        polylineOptions.add(latLng).visible(true).color(Color.RED).width(DEFAULT_LINE_WIDTH);
        if (mResult != null && mResult.size() > 1) {
            MapPoint lastIndexPoint = mResult.get(mResult.size() - 1);
            // 上一个点是断点时，以虚线连接并从当前点开始新的线段
            if (isBreakPoint == lastIndexPoint.getType()) {
                // Example with isBreakPoint 1: if the last stored point has type 1, the run ending
                // at the new point is drawn dashed, then a new run holding only the new point is
                // drawn and kept for later calls.
                polylineOptions.setDottedLine(true);
                aMap.addPolyline(polylineOptions);
                polylineOptions = new PolylineOptions();
                polylineOptions.add(latLng).visible(true).color(Color.RED).width(DEFAULT_LINE_WIDTH);
                aMap.addPolyline(polylineOptions);
            } else {
                polylineOptions.setDottedLine(false);
                aMap.addPolyline(polylineOptions);
            }
        } else {
            polylineOptions.setDottedLine(false);
            aMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Draws a whole list: the first point extends the current run, then each later point is
     * appended and the run drawn again, dashed when the point before it is a break.
     */
    public void drawPolyLine(List<MapPoint> mResult) {
        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions();
        }
        //将点信息保存为地图封装的对象
        if (mResult != null && mResult.size() >= 1) {
            polylineOptions.add(new LatLng(mResult.get(0).getLat(), mResult.get(0).getLng()))
                    .visible(true).color(Color.RED).width(DEFAULT_LINE_WIDTH);
            polylineOptions.setDottedLine(false);
            aMap.addPolyline(polylineOptions);
        }

        //绘制轨迹线
        if (mResult != null && mResult.size() > 1) {
            // Example with points A, B of break type, C: i=1 draws A-B solid; i=2 draws A-B-C
            // dashed and starts a new run from C, which later calls keep extending.
            for (int i = 1; i < mResult.size(); i++) {
                MapPoint mapPoint1 = mResult.get(i - 1);
                MapPoint mapPoint2 = mResult.get(i);
                LatLng latLng = new LatLng(mapPoint2.getLat(), mapPoint2.getLng());

                polylineOptions.add(latLng).visible(true).color(Color.RED).width(DEFAULT_LINE_WIDTH);
                if (isBreakPoint == mapPoint1.getType()) {
                    polylineOptions.setDottedLine(true);
                    aMap.addPolyline(polylineOptions);
                    polylineOptions = new PolylineOptions();
                    polylineOptions.add(latLng).visible(true).color(Color.RED).width(DEFAULT_LINE_WIDTH);
                    aMap.addPolyline(polylineOptions);
                } else {
                    polylineOptions.setDottedLine(false);
                    aMap.addPolyline(polylineOptions);
                }
            }
        }
    }

}
