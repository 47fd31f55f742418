/*
 * Stand-in for Fabric of the Fabric SDK, which no package registry serves. Starts nothing; only
 * logs the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "Kit " + kit.getClass().getSimpleName() + " not started (stand-in).");
        }
    }
}
