/*
 * Stand-in for AppEventsLogger of the Facebook SDK, which no package registry serves. Sends
 * nothing; only logs.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }
}
