/*
 * Stand-in for GoogleMap of the Google Play services maps SDK, which no package registry serves.
 * Keeps the markers and the camera position for real; camera moves are applied at once and the
 * camera-change listener is told on the main thread afterwards. My location is the platform
 * LocationManager's last known fix (GPS provider, then network provider).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final MapView mMapView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final UiSettings mUiSettings = new UiSettings();

    private final List<Marker> mMarkers = new ArrayList<>();

    private CameraPosition mCameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();

    private boolean mMyLocationEnabled;

    private OnMarkerClickListener mOnMarkerClickListener;

    private OnCameraChangeListener mOnCameraChangeListener;

    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mMapView.invalidate();
    }

    /**
     * Read-back for tests: the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * Moves the camera at once; the listener and the callback are told once the main thread is
     * free, as they would be at the end of an animation.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCameraTo(update.mCameraPosition);
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        notifyMyLocation();
    }

    /**
     * Null while my location is disabled or no fix is known.
     */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mMapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    /**
     * What a tap on a marker does (MapView calls it; a test may too): the marker-click listener
     * is asked first, and unless it returns true the camera moves to the marker.
     */
    public boolean performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        moveCameraTo(new CameraPosition.Builder().target(marker.getPosition()).zoom(mCameraPosition.zoom).build());
        return false;
    }

    /**
     * Tells the my-location listener of the current fix on the main thread, when my location is
     * enabled and a fix is known (on enable and each time the map resumes).
     */
    void notifyMyLocation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Location location = getMyLocation();
                if (location != null && mOnMyLocationChangeListener != null) {
                    mOnMyLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
    }

    /**
     * Drops the listener calls still waiting, so none reaches a destroyed screen.
     */
    void cancelPendingCalls() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void moveCameraTo(final CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
        mMapView.invalidate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }
}
