/*
 * Passes the map's screenshot bitmap unchanged to the subclass's onCustomMapScreenShot hook.
 */
package com.mitalia.lbs.map;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;

/**
 * Desc : 截屏
 */

public abstract class MapScreenShotListener implements AMap.OnMapScreenShotListener {

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        onCustomMapScreenShot(bitmap);
    }

    public abstract void onCustomMapScreenShot(Bitmap bitmap);
}
