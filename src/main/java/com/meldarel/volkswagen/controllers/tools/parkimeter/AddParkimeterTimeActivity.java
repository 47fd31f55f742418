/*
 * Lets the user pick an hours-and-minutes amount and add it to the parking timer kept in
 * SharedPreferencesHelper. Pressing the add button adds the picked seconds to the stored total and
 * finishes the activity. If the timer's end is still in the future, it then schedules two
 * broadcasts with AlarmManager: ParkimeterAlarm at the new end time, and ParkimeterAlarmAddTime
 * once the picked duration has passed from now. Once the picker has a measured height, a global
 * layout listener places two divider views over it. The back key and the dismiss button both close
 * with the fade/push-down transition.
 */
package com.meldarel.volkswagen.controllers.tools.parkimeter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarm;
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarmAddTime;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.views.pickers.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class AddParkimeterTimeActivity extends SingleFragmentActivity {


   /**
    * When back is pressed close the activity with the push down animation
    */
   @Override
   public void onBackPressed() {
      // super.onBackPressed() finishes the activity, so the transition set right after it applies
      // to this close.
      super.onBackPressed();
      overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
   }


   @Override
   protected Fragment createFragment() {
      return new AddParkimeterFragment();
   }


   /**
    * Add parkimeter time fragment
    * Fragment in which we set the parkimeter time
    */
   @SuppressLint("ValidFragment")
   public static class AddParkimeterFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {


      private NumberPicker mHoursNumberPicker;
      private NumberPicker mMinutesNumberPicker;
      private TextView mHoursTextView;
      private TextView mMinutesTextView;
      private View mTopPickerDivider;
      private View mBottomPickerDivider;
      private Button mAddTimeButton;
      /**
       * Stays null until a layout pass gives the hours picker a nonzero height; onStart uses the
       * null to decide whether the layout listener is still needed.
       */
      private Integer mParkimeterPickerViewHeight;


      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         initActionBar();
      }


      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.fragment_add_parkimeter_time, viewGroup, false);
         mHoursNumberPicker = (NumberPicker) view.findViewById(R.id.hours_number_picker);
         // Hours run 0–23 and minutes 0–59, so one press can add at most 23 h 59 min, which is
         // 86340 seconds.
         mHoursNumberPicker.setMinValue(0);
         mHoursNumberPicker.setMaxValue(23);
         mHoursNumberPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int i) {
               // Zero-pads to two digits, so 5 shows as "05".
               return String.format("%02d", i);
            }
         });
         mMinutesNumberPicker = (NumberPicker) view.findViewById(R.id.minutes_number_picker);
         mMinutesNumberPicker.setMinValue(0);
         mMinutesNumberPicker.setMaxValue(59);
         mMinutesNumberPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int i) {
               return String.format("%02d", i);
            }
         });

         mHoursTextView = (TextView) view.findViewById(R.id.hours_text_view);
         mMinutesTextView = (TextView) view.findViewById(R.id.minutes_text_view);
         mAddTimeButton = (Button) view.findViewById(R.id.add_time_button);
         // mutate() gives this drawable its own state, so recolouring it does not change other
         // drawables loaded from the same resource.
         GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
         drawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
         mAddTimeButton.setBackground(drawable);
         mAddTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Time is added before the check below, so the remaining time already includes the
               // new amount. finish() only requests that the activity close, so getActivity()
               // still works for the scheduling calls.
               addParkimeterTime();
               // With no start date stored, the start counts as 0, the remaining time comes out
               // hugely negative, and neither alarm is scheduled.
               if (getParkimeterRemainingTimeInMillis() > 0) {
                  rescheduleParkimeterAlarmNotificationRemi();
                  rescheduleParkimeterAlarmNotification();
               }
            }
         });
         mTopPickerDivider = view.findViewById(R.id.top_picker_divider);
         mBottomPickerDivider = view.findViewById(R.id.bottom_picker_divider);
         initFonts();
         return view;
      }



      /**
       * Get height of picker view for initializing divider margins
       */
      @Override
      public void onStart() {
         super.onStart();
         // The listener is registered only while the height is unknown, and it removes itself
         // after a successful measurement.
         if (mParkimeterPickerViewHeight == null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
         }
      }


      /**
       * Initialize picker divider margins based on the height of the picker view
       */
      @Override
      public void onGlobalLayout() {
         // Before the first real layout the height is 0, so the method returns and keeps the
         // listener attached to try again on the next pass.
         mParkimeterPickerViewHeight = mHoursNumberPicker.getHeight();
         if (mParkimeterPickerViewHeight == null || mParkimeterPickerViewHeight == 0) {
            return;
         }
         // Removing the listener makes the divider margins get set only once.
         getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
         initPickerViewDividersMargins();
      }



      ////////////////////////////////////////////////////////////
      //////////// PRIVATE INIT UI
      ////////////////////////////////////////////////////////////


      /**
       * Init action bar view
       */
      private void initActionBar() {
         ActionBar actionBar = getActivity().getActionBar();

         // If the action bar layout has not yet been inflated
         if ((actionBar.getCustomView() == null || (actionBar.getCustomView() != null && actionBar.getCustomView().getId() != R.id.action_bar_application))) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_application);
            // Tagging the inflated view with this id is what lets the check above recognise it
            // next time.
            actionBar.getCustomView().setId(R.id.action_bar_application);
            actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.blue_color_16bbff));

            // Init title text view
            TextView actionBarTitleTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
            actionBarTitleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
            actionBarTitleTextView.setText(R.string.add_time);
            actionBarTitleTextView.setTextColor(getResources().getColor(R.color.blue_color_003b56));

            ImageButton leftActionBarImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
            leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_light));
            leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Dismissing closes without writing any time to preferences.
                  finishActivity();
               }
            });
         }
      }


      /**
       * Place the top and bottom dividers on the layout view based on the picker view height
       */
      private void initPickerViewDividersMargins() {
         int[] parentViewLocation = new int[2];
         parentViewLocation[0] = 0;
         parentViewLocation[1] = 0;
         // Both positions are taken in window coordinates, so their difference is the picker's top
         // offset inside this fragment's root view.
         getView().getLocationInWindow(parentViewLocation);
         int parentViewY = parentViewLocation[1];

         int[] pickerViewLocation = new int[2];
         pickerViewLocation[0] = 0;
         pickerViewLocation[1] = 0;
         mHoursNumberPicker.getLocationInWindow(pickerViewLocation);
         int pickerViewTopY = pickerViewLocation[1];
         int pickerViewTopMargin = pickerViewTopY - parentViewY;

         // The dividers sit at one third and two thirds of the picker height. For example, root
         // y=200, picker y=350 and height 300 give margins 150+100=250 and 150+200=350.
         // Multiplying before dividing keeps precision: height 301 gives 100 and 602/3=200.
         int topPickerDividerMarginTop = pickerViewTopMargin + mParkimeterPickerViewHeight / 3;
         int bottomPickerDividerMargin = pickerViewTopMargin + mParkimeterPickerViewHeight * 2 / 3;

         RelativeLayout.LayoutParams topPickerDividerLayoutParams = (RelativeLayout.LayoutParams) mTopPickerDivider.getLayoutParams();
         topPickerDividerLayoutParams.setMargins(0, topPickerDividerMarginTop, 0, 0);
         mTopPickerDivider.setLayoutParams(topPickerDividerLayoutParams);
         RelativeLayout.LayoutParams bottomPickerDividerLayoutParams = (RelativeLayout.LayoutParams) mBottomPickerDivider.getLayoutParams();
         bottomPickerDividerLayoutParams.setMargins(0, bottomPickerDividerMargin, 0, 0);
         mBottomPickerDivider.setLayoutParams(bottomPickerDividerLayoutParams);
      }

   

      /**
       * Init fonts for the activity
       */
      private void initFonts() {
         Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());
         Typeface vwHeadlineBlack = FontHelper.getVWHeadlineBlack(getActivity());

         mHoursTextView.setTypeface(vwHeadlineBook);
         mMinutesTextView.setTypeface(vwHeadlineBook);
         mAddTimeButton.setTypeface(vwHeadlineBlack);
      }



      ////////////////////////////////////////////////////////////
      //////////// ACTIVITY NAVIGATION
      ////////////////////////////////////////////////////////////


      /**
       * Finish activity with the push down animation
       */
      private void finishActivity() {
         getActivity().finish();
         getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
      }



      ////////////////////////////////////////////////////////////
      //////////// PARKIMETER TIME
      ////////////////////////////////////////////////////////////


      /**
       * Add parkimeter time to the current parkimeter time existing in preferences
       */
      private void addParkimeterTime() {
         SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
         // The stored total in seconds is cast to int before the picked amount is added to it.
         int parkimeterTime = (int) sharedPreferencesHelper.getParkimeterTimeInSeconds();

         // Calculate new parkimeter time based on selected time from picker view
         int selectedTime = mHoursNumberPicker.getValue() * 3600 + mMinutesNumberPicker.getValue() * 60;
         int newParkimeterTime = parkimeterTime + selectedTime;
         sharedPreferencesHelper.setParkimeterTimeInSeconds(newParkimeterTime);

         // Closes the screen as soon as the new total is saved.
         finishActivity();
      }


      /**
       * Get parkimeter time in millis
       *
       * @return parkimeter time in millis
       */
      private long getParkimeterTimeInMillis() {
         SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
         // Reads the helper's millisecond value, which getParkimeterRemainingTimeInMillis adds to
         // the start time.
         long parkimeterTimeInMillis = sharedPreferencesHelper.getParkimeterTimeInMiliseconds();
         return parkimeterTimeInMillis;
      }


      /**
       * Get parkimeter start time in millis
       *
       * @return parkimeter start time in millis
       */
      private long getParkimeterStartTimeInMillis() {
         SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
         Date parkimeterStartDate = sharedPreferencesHelper.getParkimeterStartTime();
         if (parkimeterStartDate != null) {
            // The start date is turned into epoch milliseconds so it can be added to the duration.
            return parkimeterStartDate.getTime();
         }
         // 0 stands for "no start time stored".
         return 0;
      }


      /**
       * Get remaining time for parkimeter in millis - how much time is left until the parkimeter timer expires
       *
       * @return remaining time in millis
       */
      private long getParkimeterRemainingTimeInMillis() {
         long parkimeterTimeInMillis = getParkimeterTimeInMillis();
         long parkimeterStartTimeInMillis = getParkimeterStartTimeInMillis();

         Date parkimeterEndDate = new Date(parkimeterStartTimeInMillis + parkimeterTimeInMillis);
         Date currentDate = new Date();

         // End minus now: start 10:00, duration 2 h and now 11:30 give 1 800 000 ms. A negative
         // result means the timer has already run out.
         return parkimeterEndDate.getTime() - currentDate.getTime();
      }


      /**
       * Reschedule parkimeter alarm notification
       */
      private void rescheduleParkimeterAlarmNotification() {
         // The picked duration in seconds, computed in int arithmetic, which fits because its
         // maximum is 86340.
         long selectedTime = mHoursNumberPicker.getValue() * 3600 + mMinutesNumberPicker.getValue() * 60;

         // Recreate intent and alarm manager to schedule the new notification
         Intent intent = new Intent(getActivity(), ParkimeterAlarmAddTime.class);
         Calendar calendar = Calendar.getInstance();
         // The alarm fires after the picked duration from now, not at the parking end time.
         calendar.setTimeInMillis(System.currentTimeMillis() + selectedTime * 1000L);
         AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(ALARM_SERVICE);
         // The request code comes from an enum ordinal. With FLAG_ONE_SHOT the PendingIntent can
         // be sent only once.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), Constants.LocalNotificationAddTime.LocalNotificationParkimeterAlarmAddTime.ordinal(), intent, PendingIntent.FLAG_ONE_SHOT);
         // RTC_WAKEUP uses wall-clock time and wakes the device. Setting an alarm for an equal
         // PendingIntent cancels the earlier alarm for it.
         alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
      }


      /**
       * Reschedule parkimeter alarm notification when the user adds time to the parkimeter through this activity
       */
      private void rescheduleParkimeterAlarmNotificationRemi() {
         // Recreate intent
         Intent intent = new Intent(getActivity(), ParkimeterAlarm.class);
         // Recomputed here because addParkimeterTime has already stored the larger total.
         long selectedTimeInMillis = getParkimeterRemainingTimeInMillis();
         Calendar calendar = Calendar.getInstance();
         // Now plus remaining time is, apart from the few milliseconds between the two clock
         // reads, the stored end time, so the alarm fires when parking runs out.
         calendar.setTimeInMillis(System.currentTimeMillis() + selectedTimeInMillis);
         AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(ALARM_SERVICE);
         // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent under this request code,
         // so the set() call below moves the existing alarm instead of adding a second one.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), Constants.LocalNotification.LocalNotificationParkimeterAlarm.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
         alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
      }
   }
}
