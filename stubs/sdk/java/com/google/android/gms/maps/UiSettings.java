/*
 * Stand-in for UiSettings of the Google Play services maps SDK, which no package registry serves.
 * The stand-in map draws no zoom controls nor my-location button, so these settings do nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
