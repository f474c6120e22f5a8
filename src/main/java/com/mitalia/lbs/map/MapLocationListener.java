/*
 * Adapts AMap's LocationSource: the map hands its listener to activate, which stores it and calls
 * onActivate, and setLocationChange pushes fixes to it.
 */
package com.mitalia.lbs.map;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;

public abstract class MapLocationListener implements LocationSource {

    OnLocationChangedListener onLocationChangedListener;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
        onActivate();
    }

    @Override
    public void deactivate() {
        onDeactivate();
    }

    /**
     * Works only after activate, since the listener field is null until then.
     */
    public void setLocationChange(AMapLocation aMapLocation) {
        onLocationChangedListener.onLocationChanged(aMapLocation);
    }

    public abstract void onActivate();

    public abstract void onDeactivate();
}
