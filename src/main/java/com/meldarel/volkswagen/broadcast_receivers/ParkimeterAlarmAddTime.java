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

/**
 * Posts the parkimeter warning notification. Unlike ParkimeterAlarm, it leaves the stored
 * parkimeter times in place.
 */
public class ParkimeterAlarmAddTime extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.parkimeter))
                        .setContentText(getParkimeterAlarmTitle(context));
        mBuilder.setAutoCancel(true);
        // No delay, then three one-second buzzes with one-second gaps.
        long[] pattern = {0, 1000, 1000, 1000, 1000, 1000};
        mBuilder.setVibrate(pattern);
        mBuilder.setLights(context.getResources().getColor(R.color.blue_color_1664b2), 3000, 3000);
        // A failure to resolve the sound is ignored, and the notification is posted without sound.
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
        // Same request code 0 as the other parkimeter receivers, so they share one PendingIntent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Shares id 0 with the end and reminder notifications, so it replaces whichever one is
        // showing.
        mNotificationManager.notify(Constants.LocalNotification.LocalNotificationParkimeterAlarm.ordinal(), mBuilder.build());
    }

    private String getParkimeterAlarmTitle(Context context) {

        return context.getString(R.string.alert_parkimeter);
    }
}
