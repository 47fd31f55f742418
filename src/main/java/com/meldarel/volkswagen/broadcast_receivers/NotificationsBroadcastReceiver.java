/*
 * Receives Airship channel and notification events. Registration, push receipt, button opens and
 * dismissals are only logged. When a notification is posted, its message text is scanned for pdf=
 * entries, and each one opens the PDF browser activity with its URL. Tapping the notification
 * opens MainActivity in a new task.
 */
package com.meldarel.volkswagen.broadcast_receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.webbrowser.WebBrowserPDFActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

public class NotificationsBroadcastReceiver extends AirshipReceiver {

    /**
     * Tag shared by every log line of this receiver.
     */
    private static final String TAG = "SampleAirshipReceiver";

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        Log.i(TAG, "Channel registration updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i(TAG, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
        Log.i(TAG, "Received push message. Alert: " + message.getAlert() + ". posted notification: " + notificationPosted);

    }

    @Override
    protected void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, "Notification posted. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " +notificationInfo.getNotificationId());

        String bodyMessage = notificationInfo.getMessage().toString();
        if (bodyMessage.indexOf("pdf=") > 0) {
            // Parses the message's toString() form, split on commas. The URL is the text after
            // the first "=" of a matching entry. Each matching entry starts its own
            // activity.
            String[] parts = bodyMessage.split(",");
            for (int d=0; d < parts.length; d++) {
                String string = parts[d].trim();
                if (string.indexOf("pdf=") >= 0) {
                    // A limit of 2 keeps any further = inside the URL: the entry pdf=a=b yields
                    // a=b.
                    String params[] = string.split("=", 2);
                    String urltoPdf = params[1];

                    // One activity is started per matching entry, so two pdf= entries open two
                    // browser screens.
                    startWebBroserActivity(context, urltoPdf);
                }
            }
        }
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {

        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required because a receiver's context is not an Activity, and the platform
        // rejects starting an activity from such a context without this flag.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(mainIntent);

        // Returning true tells the Airship receiver that the app launched its own activity for
        // this open.
        return true;
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo) {
        Log.i(TAG, "Notification action button opened. Button ID: " + actionButtonInfo.getButtonId() + ". NotificationId: " +notificationInfo.getNotificationId());
        // Button taps are only logged, and true is still returned.
        return true;
    }

    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, "Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: " + notificationInfo.getNotificationId());
    }

    private void startWebBroserActivity(Context context, String url) {
        Intent intent = new Intent(context, WebBrowserPDFActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The URL travels under the extras key str_url_pdf, which the started activity has to read
        // by that exact name.
        bundle.putString("str_url_pdf", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
