/*
 * Wraps an AMap location client so a caller can start one-shot or continuous positioning and get
 * start, fix and stop events through OnLocationCallback. startLocation builds one client and one
 * option object on first use and reuses them until onDestory releases both. Every callback is
 * posted to a Handler made in the constructor, so it runs on the thread that built the helper,
 * which must have a Looper.
 */
package com.mitalia.lbs.location;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Desc : 定位帮助类
 */

public class LocationHelper {

    /**
     * Integer codes accepted by startLocation; getAMapLocationMode maps them to AMap modes.
     */
    public static final int LOCATION_MODE_DEVICE_NETWORK = 0; //高精度定位模式
    public static final int LOCATION_MODE_DEVICE_ONLY = 1; //仅设备定位模式
    public static final int LOCATION_MODE_NETWORK_ONLY = 2;//仅网络定位模式

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private AMapLocation locationData;
    private Context context;
    private Handler handler;
    private OnLocationCallback callback;

    public LocationHelper(Context context, OnLocationCallback callback) {
        this.context = context;
        this.callback = callback;
        handler = new Handler();
    }

    /**
     * The option object is created on first use only, so address lookup on and GPS-first off are
     * set once, while the mode and the single-shot flag are rewritten on every call.
     */
    private void initLocationOption(boolean isSingle, int locationMode) {
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setNeedAddress(true);// 设置是否返回地址信息
            locationOption.setGpsFirst(false);//设置是否优先返回GPS定位结果
        }
        locationOption.setLocationMode(getAMapLocationMode(locationMode));
        locationOption.setOnceLocation(isSingle);
    }

    /**
     * Any code other than the three constants falls back to high accuracy, so locationMode 5
     * yields Hight_Accuracy just as 0 does.
     */
    private AMapLocationClientOption.AMapLocationMode getAMapLocationMode(int locationMode) {
        AMapLocationClientOption.AMapLocationMode mode;
        switch (locationMode) {
            case LOCATION_MODE_DEVICE_NETWORK:
                mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                break;
            case LOCATION_MODE_DEVICE_ONLY:
                mode = AMapLocationClientOption.AMapLocationMode.Device_Sensors;
                break;
            case LOCATION_MODE_NETWORK_ONLY:
                mode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
                break;
            default:
                mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                break;
        }
        return mode;
    }

    /**
     * The client and its listener are created once; later calls only apply the new options and
     * start it again.
     */
    public void startLocation(boolean isSingle, int locationMode) {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(final AMapLocation loc) {
                    if (loc != null) {
                        locationData = loc;
                        // The posted runnable reads the locationData field when it runs, not loc,
                        // so if a newer fix is stored first it delivers that newer one.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLocationFinish(locationData);
                            }
                        });
                    }
                }
            });
        }
        initLocationOption(isSingle, locationMode);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
        // onLocationStart is posted after the client was asked to start, so it reaches the
        // callback afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationStart();
            }
        });
    }

    /**
     * 开始定位，默认高精度定位模式
     *
     * @param isSingle 是否单次定位
     */
    public void startLocation(boolean isSingle) {
        startLocation(isSingle, LOCATION_MODE_DEVICE_NETWORK);
    }

    /**
     * 连续定位
     */
    public void startLocation() {
        startLocation(false);
    }

    public void stopLocation() {
        // Before the first startLocation there is no client, so no stop event is posted.
        if (locationClient == null) {
            return;
        }
        locationClient.stopLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationStop();
            }
        });
    }

    /**
     * 销毁定位
     */
    public void onDestory() {
        if (locationClient != null) {
            //销毁定位
            locationClient.onDestroy();
            // Clearing both fields lets a later startLocation build a fresh client and option
            // object.
            locationClient = null;
            locationOption = null;
        }
        if (handler != null) {
            // Removing every pending message drops queued start, fix and stop callbacks that have
            // not run yet.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface OnLocationCallback {
        void onLocationStart();

        void onLocationFinish(AMapLocation aMapLocation);

        void onLocationStop();
    }

}
