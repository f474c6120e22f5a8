// Plain stand-in for the AMap location SDK (not rebuilt): reports the fixes of Android's own
// LocationManager (GPS and/or network by the option's mode) as AMapLocation, on the main thread.
// The last known fix is reported at once; with no usable provider an AMapLocation with error code 13
// (12 when the location permission is missing) is reported instead.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;
    private static final long INTERVAL = 2000;
    /** 地址取 100 公里内最近的地点 */
    private static final float ADDRESS_RANGE = 100000;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        List<String> providers = providers();
        if (providers.isEmpty()) {
            reportError(ERROR_NO_PROVIDER);
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            started = true;
            if (last != null) {
                final Location lastFix = last;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(lastFix);
                    }
                });
                if (option.once) {
                    return;
                }
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, INTERVAL, 0, systemListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopLocation();
            reportError(ERROR_NO_PERMISSION);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(systemListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<String>();
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps && option.mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors && !(gps && option.gpsFirst)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        return wanted;
    }

    private void report(Location fix) {
        if (!started || listener == null) {
            return;
        }
        // The fix keeps the coordinates LocationManager gives (WGS-84). The AMap SDK instead
        // returns GCJ-02 coordinates inside mainland China, so a point from this stub does not
        // line up the same way on an AMap map.
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            // The address is taken from the nearest place in amap-poi.json within 100 km, not from
            // AMap's online address lookup. When no place is in range, the province, city,
            // district and place name stay empty strings.
            PoiItem nearest = PoiData.nearest(fix.getLatitude(), fix.getLongitude(), ADDRESS_RANGE);
            if (nearest != null) {
                location.province = nearest.getProvinceName();
                location.city = nearest.getCityName();
                location.district = nearest.getAdName();
                location.poiName = nearest.getTitle();
            }
        }
        if (option.once) {
            stopLocation();
        }
        listener.onLocationChanged(location);
    }

    private void reportError(final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(new AMapLocation(LocationManager.GPS_PROVIDER, errorCode));
                }
            }
        });
    }
}
