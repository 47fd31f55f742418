/*
 * Stand-in for MapView of the Google Play services maps SDK, which no package registry serves.
 * A plain View that owns one GoogleMap stand-in and draws its markers as dots on a blank
 * background, placed around the camera target (Web Mercator). A tap on a dot clicks that marker.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Draws markers over a blank background with no map tiles. Unlike the real MapView, it ignores
 * drags and pinches, so the camera moves only through GoogleMap calls, and onCreate, onPause,
 * onSaveInstanceState and onLowMemory do nothing.
 */
public class MapView extends View {

    private static final float MARKER_RADIUS_DP = 8;

    private static final float TOUCH_RADIUS_DP = 20;

    private final GoogleMap mMap = new GoogleMap(this);

    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mMarkerBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setColor(Color.rgb(211, 47, 47));
        mMarkerBorderPaint.setColor(Color.WHITE);
        mMarkerBorderPaint.setStyle(Paint.Style.STROKE);
        mMarkerBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        mMap.notifyMyLocation();
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.cancelPendingCalls();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(232, 228, 216));
        float radius = MARKER_RADIUS_DP * getResources().getDisplayMetrics().density;
        for (Marker marker : mMap.getMarkers()) {
            PointF point = toScreenPoint(marker.getPosition());
            canvas.drawCircle(point.x, point.y, radius, mMarkerPaint);
            canvas.drawCircle(point.x, point.y, radius, mMarkerBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is checked, so a drag that ends over a dot also clicks that marker,
        // where the real map would pan instead.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float touchRadius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
            List<Marker> markers = mMap.getMarkers();
            // The last added marker is drawn on top, so it is the one tapped.
            for (int i = markers.size() - 1; i >= 0; i--) {
                PointF point = toScreenPoint(markers.get(i).getPosition());
                if (Math.hypot(point.x - event.getX(), point.y - event.getY()) <= touchRadius) {
                    mMap.performMarkerClick(markers.get(i));
                    break;
                }
            }
        }
        return true;
    }

    private PointF toScreenPoint(LatLng position) {
        LatLng target = mMap.getCameraPosition().target;
        double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, mMap.getCameraPosition().zoom);
        float x = (float) ((mercatorX(position) - mercatorX(target)) * worldSize) + getWidth() / 2f;
        float y = (float) ((mercatorY(position) - mercatorY(target)) * worldSize) + getHeight() / 2f;
        return new PointF(x, y);
    }

    private static double mercatorX(LatLng position) {
        return (position.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
