// Plain stand-in for the AMap map SDK (not rebuilt): the source of the map's my-location point. The map
// activates it when my-location is enabled and deactivates it when disabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
