/*
 * Tests the parking meter screen, opened from the main menu through an activity controller. Each
 * screen opened over the meter pauses and stops it; `pick` or the test restarts and resumes it
 * afterwards, as a device would. Picker screens take hours and minutes from two number pickers.
 * The meter is checked through its countdown text views, the preferences helper, and the alarm
 * manager shadow's alarms keyed by receiver class. `fire` sends the matching alarms and reads the
 * notification posted under id 0. The four tests cover a full run, a reminder chosen before the
 * start, refusal without paid time, and a reminder longer than the time left.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarm;
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarmAddTime;
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarmRemember;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.tools.parkimeter.ParkimeterActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parking meter: the paid time, the start, the countdown, more time, the reminder, and the alarms that
 * post their notifications when they fire.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkimeterTest {

    /**
     * One minute in milliseconds; alarm times are compared as the start plus a count of minutes,
     * to within 1000 ms.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * One application object is used throughout, so its started-activity queue, alarm manager and
     * notification manager are those the meter uses.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Kept so the meter's lifecycle can be stepped by hand: paused and stopped under a picker
     * screen, restarted and resumed after it.
     */
    private ActivityController<ParkimeterActivity> mParkimeter;

    /** Signs in and taps the parking meter tile of the main menu. */
    @Before
    public void openTheMeterFromTheMainMenu() throws Exception {
        // Called first, ahead of the choreographer setting and the sign-in.
        Host.backend();
        // A device draws frames at the screen's pace; Robolectric's default runs them at once and moves its clock with
        // them, so the meter's hour-long needle sweep would use up the hour in one go.
        ShadowChoreographer.setPaused(true);
        Activity main = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, main.getClass());
        // The tap only queues the meter's start intent; the next line builds the activity from it.
        main.findViewById(R.id.parkimeter_layout).performClick();
        // Built here rather than by Host.follow, so that the meter can stop and come back as the screens above it come and go.
        mParkimeter = Robolectric.buildActivity(ParkimeterActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup();
        // Lets work posted during setup run before any test taps a control.
        Host.idle();
    }

    @Test
    public void paidTimeCountsDownAndTheAlarmsPostTheirNotifications() throws Exception {
        // One hour and no minutes, before any start, shows the full paid time: "01:00:00".
        pick(openOverTheMeter(R.id.add_time_button), 1, 0, R.id.add_time_button);
        assertEquals("01:00:00", countdown());

        tapOnTheMeter(R.id.start_button);
        // Read from the preferences right after the start; later alarm times are measured from it.
        long start = startTime();
        // Only the hour and minute are checked, since the seconds may already have moved on from
        // 00:59:59.
        assertTrue(countdown().startsWith("00:59:"));
        assertEquals(View.VISIBLE, mParkimeter.get().findViewById(R.id.stop_button).getVisibility());

        // The tap's time is kept because the add-time alarm is measured from it, not from the
        // start.
        long addedAt = pick(openOverTheMeter(R.id.add_time_button), 0, 30, R.id.add_time_button);
        // Thirty minutes added while running: 59 minutes left plus 30 shows "01:29:".
        assertTrue(countdown().startsWith("01:29:"));

        // A reminder of 10 minutes, confirmed with the alarm button of the reminder screen.
        pick(openOverTheMeter(R.id.reminder_time_layout), 0, 10, R.id.set_alarm_button);
        assertEquals("10 " + mApp.getString(R.string.minutes), text(R.id.reminder_time_text_view));

        Map<String, Long> alarms = alarms();
        // Three alarms after the start, the added time and the reminder: end, reminder and
        // add-time.
        assertEquals(3, alarms.size());
        // End at start plus 90 minutes (60 paid + 30 added); the reminder at 90 − 10 = 80 minutes;
        // the add-time alarm 30 minutes after its tap.
        assertEquals(start + 90 * MINUTE, alarms.get(ParkimeterAlarm.class.getName()), 1000);
        assertEquals(start + 80 * MINUTE, alarms.get(ParkimeterAlarmRemember.class.getName()), 1000);
        assertEquals(addedAt + 30 * MINUTE, alarms.get(ParkimeterAlarmAddTime.class.getName()), 1000);

        // Fired in this order; each call reads notification id 0 right after its own receiver has
        // run.
        assertEquals(String.format(mApp.getString(R.string.parkimeter_remaining_time), "10 " + mApp.getString(R.string.minutes)),
                fire(ParkimeterAlarmRemember.class));
        assertEquals(mApp.getString(R.string.alert_parkimeter), fire(ParkimeterAlarmAddTime.class));
        assertEquals(mApp.getString(R.string.parkimeterEnd), fire(ParkimeterAlarm.class));
        // The end alarm resets the meter: no start time, and zero paid and reminder seconds.
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(mApp);
        assertNull(prefs.getParkimeterStartTime());
        assertEquals(0, prefs.getParkimeterTimeInSeconds());
        assertEquals(0, prefs.getParkimeterAlarmTimeInSeconds());
    }

    @Test
    public void aReminderChosenBeforeTheStartFiresThatLongBeforeTheEnd() throws Exception {
        pick(openOverTheMeter(R.id.add_time_button), 1, 0, R.id.add_time_button);
        // The 15-minute reminder is chosen while the meter is still stopped, and it is kept for
        // the start.
        pick(openOverTheMeter(R.id.reminder_time_layout), 0, 15, R.id.set_alarm_button);

        tapOnTheMeter(R.id.start_button);
        long start = startTime();

        Map<String, Long> alarms = alarms();
        // With 60 minutes paid, the end falls at start + 60 and the reminder at 60 − 15 = 45
        // minutes.
        assertEquals(start + 60 * MINUTE, alarms.get(ParkimeterAlarm.class.getName()), 1000);
        assertEquals(start + 45 * MINUTE, alarms.get(ParkimeterAlarmRemember.class.getName()), 1000);
    }

    @Test
    public void withoutPaidTimeNeitherTheStartNorTheReminderIsTaken() throws Exception {
        // No paid time: the start tap changes nothing, so the start button stays, no start time is
        // stored and no alarm exists.
        tapOnTheMeter(R.id.start_button);
        assertEquals(View.VISIBLE, mParkimeter.get().findViewById(R.id.start_button).getVisibility());
        assertNull(SharedPreferencesHelper.getInstance(mApp).getParkimeterStartTime());
        assertTrue(alarms().isEmpty());

        tapOnTheMeter(R.id.reminder_time_layout);
        // The reminder control opens no screen without paid time and shows the not-set error
        // instead.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(alert().contains(mApp.getString(R.string.parkimeter_start_time_not_set_error)));
    }

    @Test
    public void aReminderLongerThanTheTimeLeftIsRefused() throws Exception {
        // Thirty minutes paid sets the limit for both reminder attempts below.
        pick(openOverTheMeter(R.id.add_time_button), 0, 30, R.id.add_time_button);

        // Not started: the limit is the paid time.
        Activity reminder = openOverTheMeter(R.id.reminder_time_layout);
        // A 60-minute reminder against 30 paid minutes is refused: the screen stays open and the
        // invalid-time alert shows.
        setPickers(reminder, 1, 0);
        reminder.findViewById(R.id.set_alarm_button).performClick();
        Host.idle();
        assertFalse(reminder.isFinishing());
        assertTrue(alert().contains(mApp.getString(R.string.parkimeter_alarm_time_not_valid_error)));
        // `pick` is not used here, so the reminder screen is closed and the meter restarted and
        // resumed by hand.
        reminder.finish();
        mParkimeter.restart().resume();

        // Started a moment ago: the limit is the time left, now under the paid 30 minutes.
        tapOnTheMeter(R.id.start_button);
        // Lets the countdown start before the reminder screen opens.
        Host.idle();
        reminder = openOverTheMeter(R.id.reminder_time_layout);
        // Exactly 30 minutes now exceeds the time left, which is already under 30 since the start.
        setPickers(reminder, 0, 30);
        reminder.findViewById(R.id.set_alarm_button).performClick();
        Host.idle();
        assertFalse(reminder.isFinishing());
        assertTrue(alert().contains(mApp.getString(R.string.parkimeter_alarm_time_not_valid_error)));
        // The refused reminder stores nothing and schedules no reminder alarm.
        assertEquals(0, SharedPreferencesHelper.getInstance(mApp).getParkimeterAlarmTimeInSeconds());
        assertFalse(alarms().containsKey(ParkimeterAlarmRemember.class.getName()));
    }

    /**
     * Taps a meter control that opens no screen, then idles so its effects settle.
     */
    private void tapOnTheMeter(int id) {
        mParkimeter.get().findViewById(id).performClick();
        Host.idle();
    }

    /** Taps a control of the meter that opens a screen; the meter stops while that screen is on top. */
    private Activity openOverTheMeter(int id) throws Exception {
        mParkimeter.get().findViewById(id).performClick();
        // The meter goes to stopped after the tap has queued the new screen, matching the
        // lifecycle a device gives the screen underneath.
        mParkimeter.pause().stop();
        return Host.follow();
    }

    /** Picks hours and minutes on a picker screen, taps its button and comes back to the meter; returns the tap's time. */
    private long pick(Activity screen, int hours, int minutes, int buttonId) {
        setPickers(screen, hours, minutes);
        // Taken before the tap, so an alarm scheduled during the click lies at or after this time.
        long tappedAt = System.currentTimeMillis();
        screen.findViewById(buttonId).performClick();
        // The button must close the picker screen; a refused value keeps it open and fails here.
        assertTrue(screen.isFinishing());
        // Brings the meter back to the front so it reads the new values.
        mParkimeter.restart().resume();
        Host.idle();
        return tappedAt;
    }

    /**
     * The first value goes to the hours picker and the second to the minutes picker.
     */
    private static void setPickers(Activity screen, int hours, int minutes) {
        ((NumberPicker) screen.findViewById(R.id.hours_number_picker)).setValue(hours);
        ((NumberPicker) screen.findViewById(R.id.minutes_number_picker)).setValue(minutes);
    }

    private long startTime() {
        // Only valid once the meter has started; before that the stored start time is null.
        return SharedPreferencesHelper.getInstance(mApp).getParkimeterStartTime().getTime();
    }

    private String text(int id) {
        return ((TextView) mParkimeter.get().findViewById(id)).getText().toString();
    }

    private String countdown() {
        // Joins the three text views as "HH:MM:SS" for comparison with strings such as "01:00:00".
        return text(R.id.hours_remaining_text_view) + ":" + text(R.id.minutes_remaining_text_view) + ":"
                + text(R.id.seconds_remaining_text_view);
    }

    /** The scheduled alarms: receiver class name to trigger time. */
    private Map<String, Long> alarms() {
        // Keyed by the receiver's class name; if two alarms targeted the same receiver, only the
        // last one read would be kept.
        Map<String, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm.triggerAtTime);
        }
        return alarms;
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the receiver's alarm as the system does, and returns the text of the notification it posts. */
    private String fire(Class<?> receiver) throws Exception {
        // Sends every scheduled alarm whose saved intent targets the receiver, as the alarm
        // manager would when the time comes.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarm.operation.send();
            }
        }
        // Lets the receiver's work run before the notification is read.
        Host.idle();
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        // Each alarm's notification must carry the parking meter title; only its text differs.
        assertEquals(mApp.getString(R.string.parkimeter), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The texts of the alert on screen. */
    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be on screen; an alert already dismissed fails here.
        assertTrue(dialog.isShowing());
        // The dialog's texts are returned as a list's string form, so callers check for a message
        // with `contains`.
        return Host.texts(dialog.getWindow().getDecorView()).toString();
    }
}
