package com.meldarel.volkswagen.broadcast_receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.tools.parkimeter.ParkimeterActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

/**
 * Fires when the parking time ends. Posts a notification, then clears the stored parkimeter times.
 */
public class ParkimeterAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.parkimeter))
                        .setContentText(getParkimeterAlarmTitle(context));
        mBuilder.setAutoCancel(true);
        // First entry is the delay, then on/off in ms: no delay, then three one-second buzzes with
        // one-second gaps.
        long[] pattern = {0, 1000, 1000, 1000, 1000, 1000};
        mBuilder.setVibrate(pattern);
        // LED blinks 3000 ms on, 3000 ms off.
        mBuilder.setLights(context.getResources().getColor(R.color.blue_color_1664b2), 3000, 3000);
        // If the default sound can't be resolved, the error is ignored and the notification is
        // posted silently.
        try {
            final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(notificationSound);
        } catch (Exception ex) {}

        // Creates an Intent for the Activity
        Intent parkimeterIntent = new Intent(context, ParkimeterActivity.class);
        // The stack builder object will contain an artificial back stack for
        // the started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        parkimeterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(ParkimeterActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(parkimeterIntent);
        // All three parkimeter receivers use request code 0 for this intent. FLAG_UPDATE_CURRENT
        // reuses the existing PendingIntent instead of adding another.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // All three parkimeter receivers use id 0 here, so each replaces the previous parkimeter
        // notification instead of stacking.
        mNotificationManager.notify(Constants.LocalNotification.LocalNotificationParkimeterAlarm.ordinal(), mBuilder.build());

        // We remove stored preferences from parkimeters
        SharedPreferencesHelper.getInstance(context).removeParkimeterStartTime();
        // Start, duration and alarm times are removed only after notifying, so no finished timer
        // stays stored.
        SharedPreferencesHelper.getInstance(context).removeParkimeterTime();
        SharedPreferencesHelper.getInstance(context).removeParkimeterAlarmTime();
    }

    private String getParkimeterAlarmTitle(Context context) {

        return context.getString(R.string.parkimeterEnd);
    }
}
