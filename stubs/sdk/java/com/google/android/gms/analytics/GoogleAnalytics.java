/*
 * Stand-in for GoogleAnalytics of Google Play services analytics, which no package registry
 * serves. Hands out Tracker stand-ins that write their hits to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The tracker configuration resource is not read; hits are logged, not sent.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
