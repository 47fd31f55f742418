/*
 * Posts a parkimeter reminder notification when its broadcast arrives. The notification vibrates,
 * flashes the LED and plays the default sound. Tapping it opens ParkimeterActivity on top of a
 * built parent back stack. Its text is the remaining parking time, which getParkimeterAlarmTitle
 * reads from the stored alarm seconds and formats. It posts under the same id as the other
 * parkimeter receivers, so it replaces any of their notifications still shown.
 */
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

public class ParkimeterAlarmRemember extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.parkimeter))
                        .setContentText(getParkimeterAlarmTitle(context));
        mBuilder.setAutoCancel(true);
        // Timings in milliseconds, alternating wait and vibrate: no initial delay, then three
        // one-second buzzes separated by one-second pauses.
        long[] pattern = {0, 1000, 1000, 1000, 1000, 1000};
        mBuilder.setVibrate(pattern);
        // The LED stays on for 3000 ms and off for 3000 ms.
        mBuilder.setLights(context.getResources().getColor(R.color.blue_color_1664b2), 3000, 3000);
        // If the default sound cannot be set, the exception is swallowed and the notification is
        // still posted.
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
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post and
        // updates its contents each time.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(Constants.LocalNotification.LocalNotificationParkimeterAlarm.ordinal(), mBuilder.build());
    }

    private String getParkimeterAlarmTitle(Context context) {

        long seconds = SharedPreferencesHelper.getInstance(context).getParkimeterAlarmTimeInSeconds();
        long hours = seconds / 3600;
        // Whole hours and leftover minutes; seconds under a minute are dropped. For 5430 seconds:
        // 5430 / 3600 gives 1 hour, and 1830 / 60 gives 30 minutes.
        long minutes = (seconds % 3600) / 60;

        String timerHourOrHours = "";
        String timerMinutesOrMinute = "";
        String reminderString = "";
        // With both parts nonzero, the format gives count, unit, comma, count, unit. The singular
        // resource is used only when a count is exactly 1.
        if (hours > 0 && minutes > 0) {
            timerHourOrHours = (hours == 1) ? context.getString(R.string.hour) : context.getString(R.string.hours);
            timerMinutesOrMinute = (minutes == 1) ? context.getString(R.string.minute) : context.getString(R.string.minutes);
            reminderString = String.format("%d %s, %d %s", hours, timerHourOrHours, minutes, timerMinutesOrMinute);
        } else if (hours > 0) {
            timerHourOrHours = (hours == 1) ? context.getString(R.string.hour) : context.getString(R.string.hours);
            reminderString = String.format("%d %s", hours, timerHourOrHours);
        } else if (minutes > 0) {
            timerMinutesOrMinute = (minutes == 1) ? context.getString(R.string.minute) : context.getString(R.string.minutes);
            reminderString = String.format("%d %s", minutes, timerMinutesOrMinute);
        } else {
            // Below one minute, such as 45 seconds, both counts are 0 and the no_reminder text is
            // used.
            reminderString = context.getString(R.string.no_reminder);
        }

        // The chosen phrase fills the placeholder of the parkimeter_remaining_time resource.
        return String.format(context.getString(R.string.parkimeter_remaining_time), reminderString);
    }
}
