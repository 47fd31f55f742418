/*
 * Stand-in for AirshipReceiver of the Urban Airship SDK, which no package registry serves. A
 * BroadcastReceiver that turns a push broadcast into calls to the methods a subclass overrides.
 * The broadcast carries one of the ACTION_* actions; the push's extras go as a Bundle under
 * EXTRA_PUSH_MESSAGE_BUNDLE, the posted notification's id under EXTRA_NOTIFICATION_ID (a
 * RECEIVED push without it counts as not posted), a tapped action button's id under
 * EXTRA_NOTIFICATION_BUTTON_ID, and a channel update's id under EXTRA_CHANNEL_ID (or
 * EXTRA_ERROR true when registration failed).
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";

    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";

    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";

    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";

    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_ID";

    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";

    public static final String EXTRA_ERROR = "com.urbanairship.push.EXTRA_ERROR";

    public static class NotificationInfo {

        private final PushMessage mMessage;

        private final int mNotificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            mMessage = message;
            mNotificationId = notificationId;
        }

        public PushMessage getMessage() {
            return mMessage;
        }

        public int getNotificationId() {
            return mNotificationId;
        }
    }

    public static class ActionButtonInfo {

        private final String mButtonId;

        ActionButtonInfo(String buttonId) {
            mButtonId = buttonId;
        }

        public String getButtonId() {
            return mButtonId;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            if (intent.getBooleanExtra(EXTRA_ERROR, false)) {
                onChannelRegistrationFailed(context);
            } else {
                onChannelRegistrationSucceeded(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
            }
            return;
        }

        Bundle pushBundle = intent.getBundleExtra(EXTRA_PUSH_MESSAGE_BUNDLE);
        PushMessage message = new PushMessage(pushBundle != null ? pushBundle : new Bundle());
        NotificationInfo notificationInfo = new NotificationInfo(message, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));

        if (ACTION_PUSH_RECEIVED.equals(action)) {
            boolean notificationPosted = intent.hasExtra(EXTRA_NOTIFICATION_ID);
            onPushReceived(context, message, notificationPosted);
            if (notificationPosted) {
                onNotificationPosted(context, notificationInfo);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            // The returned "handled" flag is not used: the stand-in opens no activity itself.
            if (intent.hasExtra(EXTRA_NOTIFICATION_BUTTON_ID)) {
                onNotificationOpened(context, notificationInfo,
                        new ActionButtonInfo(intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID)));
            } else {
                onNotificationOpened(context, notificationInfo);
            }
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, notificationInfo);
        }
    }

    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }
}
