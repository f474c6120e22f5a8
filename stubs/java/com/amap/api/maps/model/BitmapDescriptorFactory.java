// Plain stand-in for the AMap map SDK (not rebuilt): makes marker images from app drawables.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
