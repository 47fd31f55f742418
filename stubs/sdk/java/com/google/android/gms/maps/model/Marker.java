/*
 * Stand-in for Marker of the Google Play services maps SDK, which no package registry serves.
 * A marker is kept by the GoogleMap stand-in that added it, with its position and icon.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;

    private BitmapDescriptor mIcon;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    /**
     * Read-back for tests: the last icon set, or null.
     */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
