/*
 * Stand-in for PushMessage of the Urban Airship SDK, which no package registry serves. Wraps the
 * push's extras: the alert text under EXTRA_ALERT, any other key (e.g. "pdf") as sent.
 */
package com.urbanairship.push;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle mPushBundle;

    public PushMessage(Bundle pushBundle) {
        mPushBundle = pushBundle;
    }

    public String getAlert() {
        return mPushBundle.getString(EXTRA_ALERT);
    }

    /**
     * The extras as "key=value" pairs joined by ", ", keys in alphabetical order.
     */
    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(mPushBundle.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(mPushBundle.get(key));
        }
        return builder.toString();
    }
}
