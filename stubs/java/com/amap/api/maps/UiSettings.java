// Plain stand-in for the AMap map SDK (not rebuilt): which controls the map view shows.
package com.amap.api.maps;

public class UiSettings {
    private final AMap map;
    boolean myLocationButtonEnabled;
    boolean zoomControlsEnabled = true;

    UiSettings(AMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.refresh();
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        map.refresh();
    }
}
