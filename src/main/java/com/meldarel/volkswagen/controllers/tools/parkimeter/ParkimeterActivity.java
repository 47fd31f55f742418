/*
 * Runs a parking-meter countdown screen whose whole state is a stored duration, a stored start
 * time and a stored reminder offset, all read and written through the preferences helper and
 * recomputed on demand instead of kept in fields. Tapping start records the current time as the
 * start, runs a countdown timer that refreshes the hour, minute and second labels, rotates the
 * needle and state images from a proportional angle down to zero, and schedules alarm broadcasts.
 * The timer exists only while the fragment is resumed: onPause cancels it and onResume rebuilds
 * the display from the stored values. Stopping, or the timer reaching zero, clears the stored
 * values, and a separate group of helpers keeps a list of alarm request ids as a JSON array in the
 * default shared preferences.
 */
package com.meldarel.volkswagen.controllers.tools.parkimeter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarm;
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarmAddTime;
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarmRemember;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Host activity that shows a single ParkimeterFragment and fades out when leaving through the
 * system back path.
 */
public class ParkimeterActivity extends SingleFragmentActivity {

    /**
     * Boolean intent extra read by the fragment; when true the screen gets a dismiss icon and a
     * push-down exit, otherwise a back icon and a fade. A missing extra counts as false.
     */
    public static final String EXTRA_PRESENT_IT_AS_MODAL = "com.meldarel.volkswagen.controllers.tools.parkimeter.parkimeter_activity.present_it_as_modal";

    /**
     * Called by the single-fragment base class to obtain the screen content; a new fragment is
     * built on each call.
     */
    @Override
    protected Fragment createFragment() {
        return new ParkimeterFragment();
    }

    /**
     * The transition is overridden after super so the fade replaces the default exit animation of
     * the finishing activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Nested static fragment holding all the meter logic; every timing value it uses is fetched
     * from preferences at the moment it is needed.
     */
    @SuppressLint("ValidFragment")
    public static class ParkimeterFragment extends Fragment {

        /**
         * Suffix joined to the package name to form the preference key under which alarm ids are
         * saved as a JSON array.
         */
        private static final String sTagAlarms = ":alarms";

        /**
         * Read in onCreate before initActionBar runs, because the action bar icon and the exit
         * animation both depend on it.
         */
        private boolean mIsPresentedAsModal;

        private ImageView mParkimeterStateImageView;
        private ImageView mParkimeterNeedleImageView;

        private TextView mHoursRemainingTextView;
        private TextView mMinutesRemainingTextView;
        private TextView mSecondsRemainingTextView;

        private TextView mHoursAndMinutesDividerTextView;
        private TextView mMinutesAndSecondsDividerTextView;

        private TextView mHoursTextView;
        private TextView mMinutesTextView;
        private TextView mSecondsTextView;

        private Button mAddTimeButton;
        private Button mStartButton;
        private Button mStopButton;

        private TextView mReminderTitleTextView;
        private TextView mReminderTimeTextView;
        private LinearLayout mReminderTimeLayout;

        /**
         * Live countdown for the current visible session; replaced by each startTimerWithMillis
         * call and cancelled in onPause and on stop.
         */
        private CountDownTimer mCountDownTimer;

        /**
         * The modal flag must be read before initActionBar, which branches on it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mIsPresentedAsModal = getActivity().getIntent().getBooleanExtra(EXTRA_PRESENT_IT_AS_MODAL, false);

            ((ParkimeterActivity) getActivity()).setOnActivityBackPressListener(new OnActivityBackPressListener() {
                // Back presses reach the fragment through this listener so that the exit animation
                // matches the modal or pushed presentation.
                @Override
                public boolean onActivityBackPress() {
                    finishActivity();
                    return true;
                }
            });

            initActionBar();
        }

        /**
         * Binds the views and wires the buttons; the meter state itself is drawn later by
         * restoreParkimeter in onResume.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_parkimeter, container, false);

            mParkimeterStateImageView = (ImageView) view.findViewById(R.id.parkimeter_state_image_view);
            mParkimeterNeedleImageView = (ImageView) view.findViewById(R.id.parkimeter_needle_image_view);

            mHoursRemainingTextView = (TextView) view.findViewById(R.id.hours_remaining_text_view);
            mMinutesRemainingTextView = (TextView) view.findViewById(R.id.minutes_remaining_text_view);
            mSecondsRemainingTextView = (TextView) view.findViewById(R.id.seconds_remaining_text_view);

            mHoursAndMinutesDividerTextView = (TextView) view.findViewById(R.id.hours_and_minutes_divider_text_view);
            mMinutesAndSecondsDividerTextView = (TextView) view.findViewById(R.id.minutes_and_seconds_divider_text_view);

            mHoursTextView = (TextView) view.findViewById(R.id.hours_text_view);
            mMinutesTextView = (TextView) view.findViewById(R.id.minutes_text_view);
            mSecondsTextView = (TextView) view.findViewById(R.id.seconds_text_view);

            mAddTimeButton = (Button) view.findViewById(R.id.add_time_button);
            // mutate() gives this button its own drawable state, so setting the blue color does
            // not recolor other views that load the same rounded-rect shape.
            GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            background.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mAddTimeButton.setBackground(background);
            mAddTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAddParkimeterTimeActivity();
                    AnalyticsHelper.getInstance(getActivity()).trackTap("editar", "parquimetro");
                }
            });

            mStartButton = (Button) view.findViewById(R.id.start_button);
            mStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting needs a stored duration above zero; with none set, the tap does
                    // nothing.
                    if (getParkimeterTimeInMillis() > 0) {
                        // The start time is saved first because startParkimeter and
                        // scheduleParkimeterAlarm both derive the remaining time from it.
                        setParkimeterStartTimeInMillis(new Date().getTime());
                        startParkimeter();
                        scheduleParkimeterAlarm();

                        disableStartParkimeterButton();
                        AnalyticsHelper.getInstance(getActivity()).trackTap("comenzar", "parquimetro");

                        // Both schedule calls use the same request code but target different
                        // receiver classes, so each produces its own PendingIntent and neither
                        // replaces the other.
                        rescheduleParkimeterAlarmNotification();
                    }
                }
            });

            mStopButton = (Button) view.findViewById(R.id.stop_button);
            mStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // stopParkimeter clears the stored values, so it runs before the alarms are
                    // cancelled and the start button is shown again.
                    stopParkimeter();
                    cancelParkimeterAlarm();
                    enableStartParkimeterButton();
                    AnalyticsHelper.getInstance(getActivity()).trackTap("detener", "parquimetro");
                }
            });

            mReminderTitleTextView = (TextView) view.findViewById(R.id.reminder_title_text_view);
            mReminderTimeTextView = (TextView) view.findViewById(R.id.reminder_time_text_view);
            mReminderTimeLayout = (LinearLayout) view.findViewById(R.id.reminder_time_layout);
            mReminderTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleReminderTimeLayoutClick();
                    AnalyticsHelper.getInstance(getActivity()).trackTap("fijar_recordatorio", "parquimetro");
                }
            });

            initFonts();

            AnalyticsHelper.getInstance(getActivity()).trackScreen("parquimetro");

            return view;
        }

        /**
         * Runs each time the screen becomes visible, so a reminder picked in the alarm screen
         * shows up on return.
         */
        @Override
        public void onStart() {
            super.onStart();

            updateAlarmReminderTitle();
        }

        /**
         * Rebuilds the timer and animations from the stored values, covering both a first display
         * and a return from the add-time screen or the background.
         */
        @Override
        public void onResume() {
            super.onResume();

            restoreParkimeter();
        }

        /**
         * The timer is not kept alive off screen; onResume recreates it from the stored start
         * time, so no time is lost in between.
         */
        @Override
        public void onPause() {
            super.onPause();

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }

        /**
         * Sets up the custom application action bar only if it is not already the current custom
         * view, which avoids inflating it again for the same activity.
         */
        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                ((ParkimeterActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.gray_color_1c242a, android.R.color.white, R.string.parkimeter);

                // Both branches finish the activity; they differ only in the icon, a dismiss mark
                // for modal presentation and a back arrow otherwise.
                if (mIsPresentedAsModal) {
                    ImageButton dismissButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                    dismissButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_light));
                    dismissButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishActivity();
                        }
                    });
                } else {
                    ImageButton backButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                    backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_light));
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishActivity();
                        }
                    });
                }
            }
        }

        /**
         * Black weight goes on the digits, dividers and add-time button; book weight goes on unit
         * labels, start and stop buttons and the reminder text.
         */
        private void initFonts() {
            Typeface fontHeadlineBlack = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface fontHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

            mHoursRemainingTextView.setTypeface(fontHeadlineBlack);
            mMinutesRemainingTextView.setTypeface(fontHeadlineBlack);
            mSecondsRemainingTextView.setTypeface(fontHeadlineBlack);

            mHoursAndMinutesDividerTextView.setTypeface(fontHeadlineBlack);
            mMinutesAndSecondsDividerTextView.setTypeface(fontHeadlineBlack);

            mHoursTextView.setTypeface(fontHeadlineBook);
            mMinutesTextView.setTypeface(fontHeadlineBook);
            mSecondsTextView.setTypeface(fontHeadlineBook);

            mAddTimeButton.setTypeface(fontHeadlineBlack);
            mStartButton.setTypeface(fontHeadlineBook);
            mStopButton.setTypeface(fontHeadlineBook);

            mReminderTitleTextView.setTypeface(fontHeadlineBook);
            mReminderTimeTextView.setTypeface(fontHeadlineBook);
        }

        /**
         * Shows the stored reminder offset as text, or the no-reminder string when the offset
         * rounds down to zero minutes.
         */
        private void updateAlarmReminderTitle() {
            String reminderTimeTitle = getParkimeterAlarmTitle();
            mReminderTimeTextView.setText(reminderTimeTitle);
        }

        /**
         * overridePendingTransition is called right after finish so the chosen animation applies
         * to this exit: push-down when modal, fade otherwise.
         */
        private void finishActivity() {
            getActivity().finish();

            if (mIsPresentedAsModal) {
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
            } else {
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        /**
         * Opens the screen where the duration is edited; the new value is displayed when onResume
         * runs on return.
         */
        private void startAddParkimeterTimeActivity() {
            Intent i = new Intent(getActivity(), AddParkimeterTimeActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        /**
         * Opens the reminder-offset screen; onStart refreshes the reminder label on return.
         */
        private void startParkimeterAlarmActivity() {
            Intent i = new Intent(getActivity(), ParkimeterAlarmActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        /**
         * The trigger is now plus the full stored duration, not the remaining time.
         */
        private void rescheduleParkimeterAlarmNotification() {
            Intent receiverIntent = new Intent(getActivity(), ParkimeterAlarm.class);
            long parkimeterTimeInMiliseconds = SharedPreferencesHelper.getInstance(getActivity()).getParkimeterTimeInMiliseconds();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + parkimeterTimeInMiliseconds);

            AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
            // The request code is the ordinal of the parking-meter notification constant;
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its extras instead
            // of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(),
                    Constants.LocalNotification.LocalNotificationParkimeterAlarm.ordinal(), receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        /**
         * Running means the stored start plus duration is still in the future; otherwise the start
         * button returns and any stored duration is shown in full.
         */
        private void restoreParkimeter() {
            if (isParkimeterTimeRunning()) {
                disableStartParkimeterButton();
                resumeParkimeter();
            } else {
                enableStartParkimeterButton();
                long parkimeterTime = getParkimeterTimeInMillis();
                // With a duration stored but not running, for example after it expired off screen,
                // the full duration is shown and the needle sweeps from 0 to 180 degrees over 1.5
                // s with acceleration.
                if (parkimeterTime > 0) {
                    updateRemainingTimeTextViews(parkimeterTime);
                    RotateAnimation rotateAnimationNeedle = createRotateAnimation(0f, 180f, 1500);
                    rotateAnimationNeedle.setInterpolator(new AccelerateInterpolator());
                    mParkimeterNeedleImageView.startAnimation(rotateAnimationNeedle);
                    mParkimeterStateImageView.startAnimation(rotateAnimationNeedle);
                }
            }
        }

        /**
         * Expects the start time to have just been saved, so the remaining time is about equal to
         * the total and the needle begins near 180 degrees.
         */
        private void startParkimeter() {
            long remainingTimeInMilliseconds = getParkimeterRemainingTimeInMillis();
            long totalTimeInMilliseconds = getParkimeterTimeInMillis();

            if (remainingTimeInMilliseconds >= 0) {
                updateRemainingTimeTextViews(remainingTimeInMilliseconds);

                // The angle is the remaining share of 180 degrees; for example 45 min remaining of
                // 60 gives 0.75 * 180 = 135 degrees, which then falls to 0 over those 45 minutes.
                RotateAnimation consumingTimeRotateAnimation = createRotateAnimation(((float)remainingTimeInMilliseconds / (float)totalTimeInMilliseconds) * 180f, 0f, remainingTimeInMilliseconds);
                startTimerWithMillis(remainingTimeInMilliseconds);
                mParkimeterNeedleImageView.startAnimation(consumingTimeRotateAnimation);
                mParkimeterStateImageView.startAnimation(consumingTimeRotateAnimation);
            }
        }

        /**
         * Restores a running meter in two stages: a one-second sweep from 0 up to the current
         * angle, then the linear fall to 0 with the timer started only when the sweep ends.
         */
        private void resumeParkimeter() {
            long timerMiliseconds = getParkimeterRemainingTimeInMillis();
            long totalTimeInMilliseconds = getParkimeterTimeInMillis();

            if (timerMiliseconds >= 0) {
                updateRemainingTimeTextViews(timerMiliseconds);

                // Example: 20 min remaining of 80 gives 0.25 * 180 = 45 degrees.
                float interestingAngle = ((float)timerMiliseconds / (float)totalTimeInMilliseconds) * 180f;
                RotateAnimation rotateAnimationOne = createRotateAnimation(0f, interestingAngle, 1000);
                // Built with the pre-sweep remaining time as its duration; the duration is reset
                // in onAnimationEnd once the sweep's second has passed.
                final RotateAnimation consumingTimeRotateAnimation = createRotateAnimation(interestingAngle, 0f, timerMiliseconds);
                rotateAnimationOne.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Read again because about a second went by during the sweep; clamped at
                        // zero so a meter that ran out during the sweep gives a zero-length timer
                        // and animation.
                        long remainingMiliseconds = Math.max(0, getParkimeterRemainingTimeInMillis());
                        consumingTimeRotateAnimation.setDuration(remainingMiliseconds);
                        startTimerWithMillis(remainingMiliseconds);
                        mParkimeterNeedleImageView.startAnimation(consumingTimeRotateAnimation);
                        mParkimeterStateImageView.startAnimation(consumingTimeRotateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mParkimeterNeedleImageView.startAnimation(rotateAnimationOne);
                mParkimeterStateImageView.startAnimation(rotateAnimationOne);
            }
        }

        /**
         * Ticks every 100 ms so the seconds label stays close to real time; each tick gets the
         * time still left from the timer.
         */
        private void startTimerWithMillis(long milliseconds) {
            mCountDownTimer = new CountDownTimer(milliseconds, 100) {
                public void onTick(long millisUntilFinished) {
                    updateRemainingTimeTextViews(millisUntilFinished);
                }

                // On expiry the stored duration, start and reminder are removed, so
                // restoreParkimeter will then treat the meter as idle.
                public void onFinish() {
                    updateRemainingTimeTextViews(0);
                    removeParkimeterValues();
                    updateAlarmReminderTitle();
                    enableStartParkimeterButton();
                }
            };
            mCountDownTimer.start();
        }

        /**
         * The remaining and total times are read before removeParkimeterValues, since the return
         * sweep needs them after the stored values are gone.
         */
        private void stopParkimeter() {
            long timerMiliseconds = getParkimeterRemainingTimeInMillis();
            long totalTimeInMilliseconds = getParkimeterTimeInMillis();

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

            // If the meter had already run out, the remaining time is negative and only the timer
            // is cancelled; labels, stored values and needle are left alone.
            if (timerMiliseconds >= 0) {
                updateRemainingTimeTextViews(0);
                removeParkimeterValues();
                updateAlarmReminderTitle();

                // The needle returns from its current angle to 0 over one second; for example 10
                // min left of 40 gives a 45-degree starting point.
                float interestingAngle = ((float)timerMiliseconds / (float)totalTimeInMilliseconds) * 180f;
                RotateAnimation rotateAnimation = createRotateAnimation(interestingAngle, 0f, 1000);
                mParkimeterNeedleImageView.startAnimation(rotateAnimation);
                mParkimeterStateImageView.startAnimation(rotateAnimation);
            }
        }

        /**
         * A reminder can only be set against a stored duration; without one an alert explains that
         * the time must be set first.
         */
        private void handleReminderTimeLayoutClick() {
            long parkimeterTimeInMiliseconds = getParkimeterTimeInMillis();
            if (parkimeterTimeInMiliseconds > 0) {
                startParkimeterAlarmActivity();
            } else {
                String alertTitle = getString(R.string.alert);
                String explanation = getString(R.string.parkimeter_start_time_not_set_error);
                String confirmButtonTitle = getString(R.string.ok).toUpperCase();
                AlertDialog dialog = AlertDialog.newInstance(alertTitle, explanation, confirmButtonTitle);
                dialog.show(getActivity().getSupportFragmentManager());
            }
        }

        /**
         * Seconds are dropped and hours and minutes are singular or plural; for example 5,400,000
         * ms is 5,400 s, giving 1 hour and 30 minutes, while 59,000 ms gives 0 and 0 and so the
         * no-reminder text.
         */
        private String getParkimeterAlarmTitle() {
            long seconds = getParkimeterAlarmTimeInMiliseconds() / 1000;
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            String alarmTitle;

            if (hours > 0 && minutes > 0) {
                String hoursTitle = (hours == 1) ? getString(R.string.hour) : getString(R.string.hours);
                String minutesTitle = (minutes == 1) ? getString(R.string.minute) : getString(R.string.minutes);
                alarmTitle = String.format("%d %s, %d %s", hours, hoursTitle, minutes, minutesTitle);
            } else if (hours > 0) {
                String hoursTitle = (hours == 1) ? getString(R.string.hour) : getString(R.string.hours);
                alarmTitle = String.format("%d %s", hours, hoursTitle);
            } else if (minutes > 0) {
                String minutesTitle = (minutes == 1) ? getString(R.string.minute) : getString(R.string.minutes);
                alarmTitle = String.format("%d %s", minutes, minutesTitle);
            } else {
                alarmTitle = getString(R.string.no_reminder);
            }

            return alarmTitle;
        }

        /**
         * Clears every stored value the meter depends on; afterwards the remaining time comes out
         * negative and the meter reads as idle.
         */
        private void removeParkimeterValues() {
            SharedPreferencesHelper.getInstance(getActivity()).removeParkimeterStartTime();
            SharedPreferencesHelper.getInstance(getActivity()).removeParkimeterTime();
            SharedPreferencesHelper.getInstance(getActivity()).removeParkimeterAlarmTime();
        }

        private long getParkimeterTimeInMillis() {
            return SharedPreferencesHelper.getInstance(getActivity()).getParkimeterTimeInMiliseconds();
        }

        /**
         * A missing start time becomes 0, the epoch, which pushes the computed finish time far
         * into the past.
         */
        private long getParkimeterStartTimeInMillis() {
            Date date = SharedPreferencesHelper.getInstance(getActivity()).getParkimeterStartTime();
            return (date != null ? date.getTime() : 0);
        }

        private void setParkimeterStartTimeInMillis(long milliseconds) {
            SharedPreferencesHelper.getInstance(getActivity()).setParkimeterStartTime(new Date(milliseconds));
        }

        /**
         * Remaining time is start plus duration minus now; for example a 30-minute duration
         * started 10 minutes ago gives 1,200,000 ms, and with no start stored the result is
         * strongly negative.
         */
        private long getParkimeterRemainingTimeInMillis() {
            long setTimeInMilliseconds = getParkimeterTimeInMillis();
            long startTimeInMilliseconds = getParkimeterStartTimeInMillis();

            Date finishDate = new Date(startTimeInMilliseconds + setTimeInMilliseconds);
            Date now = new Date();

            return (finishDate.getTime() - now.getTime());
        }

        private long getParkimeterAlarmTimeInMiliseconds() {
            return SharedPreferencesHelper.getInstance(getActivity()).getParkimeterAlarmTimeInMiliseconds();
        }

        /**
         * Only schedules when a reminder offset above zero is stored; the reminder fires that
         * offset before the meter runs out.
         */
        private void scheduleParkimeterAlarm() {
            long alarmTimeInMilliseconds = getParkimeterAlarmTimeInMiliseconds();
            if (alarmTimeInMilliseconds > 0) {
                long parkimeterTimeInMilliseconds = getParkimeterRemainingTimeInMillis();
                // Example: 60 min remaining with a 10 min offset gives 3,000,000 ms, so the
                // reminder is set 50 minutes from now; an offset larger than the time left gives a
                // trigger time in the past.
                long milliseconds = parkimeterTimeInMilliseconds - alarmTimeInMilliseconds;

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis() + milliseconds);

                AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(getActivity(), ParkimeterAlarmRemember.class);
                int id = Constants.LocalNotification.LocalNotificationParkimeterAlarm.ordinal();
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }

        /**
         * Cancels the alarm set up for this meter by building PendingIntents for the activity and
         * each receiver class, then cancelling them.
         */
        private void cancelParkimeterAlarm() {
            Intent activityIntent = new Intent(getActivity(), ParkimeterActivity.class);
            // Flags of 0 fetch or create the PendingIntent under the notification request code; it
            // is removed from the alarm manager and then cancelled.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), Constants.LocalNotification.LocalNotificationParkimeterAlarm.ordinal(), activityIntent, 0);
            AlarmManager myAlarmManager = (AlarmManager) getActivity().getSystemService(ALARM_SERVICE);
            myAlarmManager.cancel(cancelPendingIntent);
            cancelPendingIntent.cancel();

            // These three use request code 0 with FLAG_UPDATE_CURRENT and are cancelled directly,
            // not through the alarm manager.
            Intent parkimeterAlarmIntent = new Intent(getActivity(), ParkimeterAlarm.class);
            PendingIntent pendingIntentParkimeterAlarm = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, parkimeterAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentParkimeterAlarm.cancel();

            Intent parkimeterAlarmAddTimeIntent = new Intent(getActivity(), ParkimeterAlarmAddTime.class);
            PendingIntent pendingIntentParkimeterAlarmAddTime = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, parkimeterAlarmAddTimeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentParkimeterAlarmAddTime.cancel();

            Intent parkimeterAlarmRememberIntent = new Intent(getActivity(), ParkimeterAlarmRemember.class);
            PendingIntent pendingIntentParkimeterAlarmRemember = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, parkimeterAlarmRememberIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentParkimeterAlarmRemember.cancel();
        }

        /**
         * Cancels the alarm that matches this intent and request id, cancels the PendingIntent,
         * then drops the id from the saved id list.
         */
        public void cancelAlarm(Context context, Intent intent, int id) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);

            pendingIntent.cancel();
            removeAlarmId(context, id);
        }

        /**
         * Loops over a list freshly parsed from preferences, so cancelAlarm rewriting the stored
         * list during the loop does not affect the iteration.
         */
        public void cancelAllAlarms(Context context, Intent intent) {
            for (Integer id : getAlarmIds(context)) {
                cancelAlarm(context, intent, id);
            }
        }

        /**
         * Reads the saved ids, removes the entries equal to id, and writes the list back in full.
         */
        private void removeAlarmId(Context context, int id) {
            List<Integer> ids = getAlarmIds(context);
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i) == id) {
                    // i is an int, so this calls List.remove by position, not by value.
                    ids.remove(i);
                }
            }
            saveIdsInPreferences(context, ids);
        }

        /**
         * An absent key falls back to "[]" and yields an empty list; a parse error is printed and
         * whatever ids were read before it are returned.
         */
        private List<Integer> getAlarmIds(Context context) {
            List<Integer> ids = new ArrayList<>();
            try {
                SharedPreferences allPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                JSONArray jsonArray = new JSONArray(allPrefs.getString(context.getPackageName() + sTagAlarms, "[]"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getInt(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ids;
        }

        /**
         * Rebuilds the whole JSON array and overwrites the key; apply() saves asynchronously
         * without blocking the UI thread.
         */
        private void saveIdsInPreferences(Context context, List<Integer> ids) {
            JSONArray jsonArray = new JSONArray();
            for (Integer id : ids) {
                jsonArray.put(id);
            }

            SharedPreferences allPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = allPrefs.edit();
            editor.putString(context.getPackageName() + sTagAlarms, jsonArray.toString());
            editor.apply();
        }

        /**
         * Example: 3,725,400 ms is 3,725 s, giving hours 1, minutes 2, seconds 5, shown as "01",
         * "02" and "05"; hours have no upper bound, so 100 hours shows "100".
         */
        private void updateRemainingTimeTextViews(long timeInMiliseconds) {
            long seconds = timeInMiliseconds / 1000;
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            seconds = seconds % 60;

            mHoursRemainingTextView.setText(String.format("%02d", hours));
            mMinutesRemainingTextView.setText(String.format("%02d", minutes));
            mSecondsRemainingTextView.setText(String.format("%02d", seconds));
        }

        /**
         * Start and stop take the same slot; exactly one of them is visible at a time.
         */
        private void enableStartParkimeterButton() {
            mStartButton.setVisibility(View.VISIBLE);
            mStopButton.setVisibility(View.GONE);
        }

        private void disableStartParkimeterButton() {
            mStartButton.setVisibility(View.GONE);
            mStopButton.setVisibility(View.VISIBLE);
        }

        /**
         * Exactly zero remaining counts as not running, so a meter at its finish instant is
         * restored as idle.
         */
        private boolean isParkimeterTimeRunning() {
            return getParkimeterRemainingTimeInMillis() > 0;
        }

        /**
         * Rotates about the view's center; fillAfter keeps the final angle after the animation
         * ends, and the default linear interpolator makes the needle move at a steady rate, which
         * callers may replace.
         */
        private RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees, long duration) {
            RotateAnimation rotateAnimation = new RotateAnimation(
                fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            rotateAnimation.setDuration(duration);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());

            return rotateAnimation;
        }
    }
}
