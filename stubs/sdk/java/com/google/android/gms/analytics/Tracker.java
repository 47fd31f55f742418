/*
 * Stand-in for Tracker of Google Play services analytics, which no package registry serves. Each
 * hit is written to the log (tag "Analytics") with the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit screen=" + mScreenName + " " + params);
    }
}
