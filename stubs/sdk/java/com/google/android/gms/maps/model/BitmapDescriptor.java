/*
 * Stand-in for BitmapDescriptor of the Google Play services maps SDK, which no package registry
 * serves. Only remembers the drawable resource a marker icon was made from.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Read-back for tests: the drawable resource given to BitmapDescriptorFactory.fromResource.
     */
    public int getResourceId() {
        return mResourceId;
    }
}
