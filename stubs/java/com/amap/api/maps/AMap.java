// Plain stand-in for the AMap map SDK (not rebuilt): the state of a map (camera, markers, lines,
// my-location point) that the plain view of SupportMapFragment (MapView) draws. Screenshots are that
// drawing in a Bitmap.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    /** 定位类型: 1 只在第一次定位时居中, 2 跟随, 3 旋转（此处同跟随） */
    private static final int LOCATION_TYPE_LOCATE = 1;

    /** 默认中心：北京 */
    LatLng target = new LatLng(39.908692, 116.397477);
    float zoom = 10;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    final List<Line> lines = new ArrayList<Line>();
    final UiSettings uiSettings = new UiSettings(this);
    Location myLocation;
    boolean myLocationEnabled;
    MapView view;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private LocationSource locationSource;
    private boolean sourceActive;

    private final LocationSource.OnLocationChangedListener onLocationChanged = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null || !myLocationEnabled
                    || (location instanceof AMapLocation && ((AMapLocation) location).getErrorCode() != 0)) {
                return;
            }
            boolean first = myLocation == null;
            myLocation = location;
            if (first || myLocationType != LOCATION_TYPE_LOCATE) {
                target = new LatLng(location.getLatitude(), location.getLongitude());
            }
            refresh();
        }
    };

    /**
     * 一条已加到地图上的线：加入时的点数和样式。同一个 options 以同样样式再加时只把线延长到它现在的点数
     * （options 的点只增不减），样式不同则另记一条。
     */
    static class Line {
        final PolylineOptions options;
        int count;
        final int color;
        final float width;
        final boolean dotted;
        final boolean visible;

        Line(PolylineOptions options) {
            this.options = options;
            count = options.getPoints().size();
            color = options.getColor();
            width = options.getWidth();
            dotted = options.isDottedLine();
            visible = options.isVisible();
        }

        boolean sameStyle(PolylineOptions o) {
            return color == o.getColor() && width == o.getWidth() && dotted == o.isDottedLine() && visible == o.isVisible();
        }
    }

    AMap() {
    }

    /**
     * In this stub nothing is returned, unlike AMap, where addMarker returns the new Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        refresh();
    }

    /**
     * In this stub, adding the same options object again with the same style extends the recorded
     * line and returns nothing. In AMap, each call adds a new Polyline overlay and returns it.
     */
    public void addPolyline(PolylineOptions options) {
        for (Line line : lines) {
            if (line.options == options && line.sameStyle(options)) {
                line.count = options.getPoints().size();
                refresh();
                return;
            }
        }
        lines.add(new Line(options));
        refresh();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3, Math.min(20, update.zoom));
        }
        refresh();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
        locationSource = source;
        activateIfNeeded();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateIfNeeded();
        } else if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
        refresh();
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void reloadMap() {
        refresh();
    }

    /** 截图在主线程回调；视图还未建立时为 null */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapScreenShot(view != null ? view.screenShot() : null);
            }
        });
    }

    private void activateIfNeeded() {
        if (myLocationEnabled && locationSource != null && !sourceActive) {
            sourceActive = true;
            locationSource.activate(onLocationChanged);
        }
    }

    void refresh() {
        if (view != null) {
            view.updateControls();
            view.invalidate();
        }
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }
}
