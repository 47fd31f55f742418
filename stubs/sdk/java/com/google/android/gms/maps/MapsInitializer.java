/*
 * Stand-in for MapsInitializer of the Google Play services maps SDK, which no package registry
 * serves. The stand-in map needs no set-up, so initialize does nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
