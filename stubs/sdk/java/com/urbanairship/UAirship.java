/*
 * Stand-in for UAirship of the Urban Airship SDK, which no package registry serves. takeOff makes
 * the shared instance at once and calls the ready callback; nothing is registered with any push
 * service.
 */
package com.urbanairship;

import android.app.Application;
import android.util.Log;

import com.urbanairship.push.PushManager;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final String TAG = "UAirship";

    private static UAirship sSharedAirship;

    private final PushManager mPushManager = new PushManager();

    private UAirship() {
    }

    public static void takeOff(Application application, OnReadyCallback readyCallback) {
        sSharedAirship = new UAirship();
        Log.i(TAG, "Take off (stand-in) for " + application.getPackageName());
        readyCallback.onAirshipReady(sSharedAirship);
    }

    public static UAirship shared() {
        if (sSharedAirship == null) {
            throw new IllegalStateException("UAirship.takeOff must be called before shared()");
        }
        return sSharedAirship;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
