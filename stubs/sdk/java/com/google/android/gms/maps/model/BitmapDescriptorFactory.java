/*
 * Stand-in for BitmapDescriptorFactory of the Google Play services maps SDK, which no package
 * registry serves.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
