/*
 * Stand-in for MarkerOptions of the Google Play services maps SDK, which no package registry
 * serves.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
