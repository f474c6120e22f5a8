// Plain stand-in for the AMap map SDK (not rebuilt): the plain view of SupportMapFragment. It draws the
// map's lines, markers and my-location point in an equirectangular projection around the camera
// target (no tiles), with a my-location button and zoom controls as UiSettings asks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.util.List;

class MapView extends FrameLayout {
    private static final double METERS_PER_DEGREE = 111195.08;
    private static final int BACKGROUND = 0xfff2efe9;
    private static final int LOCATION_COLOR = 0xff1e90ff;

    private final AMap map;
    private final ZoomControls zoomControls;
    private final Button locateButton;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    // 当前一次绘制的投影参数
    private double pixelsPerDegree;
    private double cosLat;
    private float centerX;
    private float centerY;

    MapView(Context context, final AMap map) {
        super(context);
        this.map = map;
        setWillNotDraw(false);
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.moveCamera(CameraUpdateFactory.zoomTo(map.zoom + 1));
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.moveCamera(CameraUpdateFactory.zoomTo(map.zoom - 1));
            }
        });
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        locateButton = new Button(context);
        locateButton.setText("定位");
        locateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.myLocation != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(
                            new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude())));
                }
            }
        });
        addView(locateButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        updateControls();
    }

    void updateControls() {
        zoomControls.setVisibility(map.uiSettings.zoomControlsEnabled ? VISIBLE : GONE);
        locateButton.setVisibility(map.uiSettings.myLocationButtonEnabled && map.myLocationEnabled ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMap(canvas, getWidth(), getHeight());
    }

    /** 地图内容（不含按钮）画成的图；视图尚未布局时用屏幕宽的正方形 */
    Bitmap screenShot() {
        int size = getResources().getDisplayMetrics().widthPixels;
        int w = getWidth() > 0 ? getWidth() : size;
        int h = getHeight() > 0 ? getHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawMap(new Canvas(bitmap), w, h);
        return bitmap;
    }

    private void drawMap(Canvas canvas, int w, int h) {
        float density = getResources().getDisplayMetrics().density;
        // 经度每度的像素数同 256 像素瓦片的墨卡托图；纬度按中心纬度的余弦放大
        pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360 * density;
        cosLat = Math.cos(Math.toRadians(map.target.latitude));
        centerX = w / 2f;
        centerY = h / 2f;
        canvas.drawColor(BACKGROUND);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (AMap.Line line : map.lines) {
            if (!line.visible || line.count < 2) {
                continue;
            }
            List<LatLng> points = line.options.getPoints();
            path.reset();
            path.moveTo(x(points.get(0)), y(points.get(0)));
            for (int i = 1; i < line.count; i++) {
                path.lineTo(x(points.get(i)), y(points.get(i)));
            }
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            paint.setPathEffect(line.dotted ? new DashPathEffect(new float[]{line.width, line.width * 1.5f}, 0) : null);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);

        for (MarkerOptions marker : map.markers) {
            float x = x(marker.getPosition());
            float y = y(marker.getPosition());
            if (marker.getIcon() != null) {
                // 图片底边中点立在点上
                Bitmap icon = marker.getIcon().getBitmap(getContext());
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y - 8 * density, 8 * density, paint);
            }
        }

        if (map.myLocationEnabled && map.myLocation != null) {
            LatLng me = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
            float accuracy = (float) (map.myLocation.getAccuracy() * pixelsPerDegree / cosLat / METERS_PER_DEGREE);
            paint.setColor(0x30000000 | (LOCATION_COLOR & 0xffffff));
            canvas.drawCircle(x(me), y(me), accuracy, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x(me), y(me), 8 * density, paint);
            paint.setColor(LOCATION_COLOR);
            canvas.drawCircle(x(me), y(me), 6 * density, paint);
        }
    }

    private float x(LatLng p) {
        return (float) (centerX + (p.longitude - map.target.longitude) * pixelsPerDegree);
    }

    private float y(LatLng p) {
        // Latitude is scaled only by the cosine at the camera target, so drawn positions match
        // AMap's Mercator tiles near the centre but drift from them toward the top and bottom
        // edges, above all at low zoom.
        return (float) (centerY - (p.latitude - map.target.latitude) * pixelsPerDegree / cosLat);
    }
}
