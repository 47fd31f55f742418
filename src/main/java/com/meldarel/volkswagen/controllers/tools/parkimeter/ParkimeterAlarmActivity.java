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
import com.meldarel.volkswagen.broadcast_receivers.ParkimeterAlarmRemember;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.views.pickers.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Hosts a picker for how long before the end of the parkimeter the reminder should fire. The
 * reminder is scheduled at the remaining time minus the picked time.
 */
public class ParkimeterAlarmActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new ParkimeterAlarmFragment();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super so the close animation applies to the finish that back triggers.
		// It uses the same pair as finishActivity.
		overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
	}


	/**
	 * Fragment that shows the parkimeter alarms number picker.
	 */
	@SuppressLint("ValidFragment")
	public static class ParkimeterAlarmFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

		// Number pickers
		private NumberPicker mHoursNumberPicker;
		private NumberPicker mMinutesNumberPicker;

		// Text views
		private TextView mHoursTextView;
		private TextView mMinutesTextView;

		// Button
		private Button mSetAlarmButton;

		// Picker dividers
		private View mTopPickerDivider;
		private View mBottomPickerDivider;

		// Parkimeter picker view height (all the number picker should have the same height, so we
		// are going to check to height of the first view to know the picker height.)
		private Integer mParkimeterPickerViewHeight;


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			initActionBar();
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_parkimeter_alarm, container, false);

			// Number pickers 
			mHoursNumberPicker = (NumberPicker) view.findViewById(R.id.hours_number_picker);
			mHoursNumberPicker.setMinValue(0);
			mHoursNumberPicker.setMaxValue(23);
			mHoursNumberPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					String tmpStr = String.format("%02d", value);
					return tmpStr;
				}
			});
			mMinutesNumberPicker = (NumberPicker) view.findViewById(R.id.minutes_number_picker);
			mMinutesNumberPicker.setMinValue(0);
			mMinutesNumberPicker.setMaxValue(59);
			mMinutesNumberPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					String tmpStr = String.format("%02d", value);
					return tmpStr;
				}
			});

			// Text views
			mHoursTextView = (TextView) view.findViewById(R.id.hours_text_view);
			mMinutesTextView = (TextView) view.findViewById(R.id.minutes_text_view);

			// Button
			mSetAlarmButton = (Button) view.findViewById(R.id.set_alarm_button);
			GradientDrawable backgroundShape = 
					(GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
			backgroundShape.setColor(getResources()
										.getColor(R.color.blue_color_16bbff));
			mSetAlarmButton.setBackground(backgroundShape);
			mSetAlarmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleAlarmButtonClick();
				}
			});

			// Picker dividers
			mTopPickerDivider = view.findViewById(R.id.top_picker_divider);
			mBottomPickerDivider = view.findViewById(R.id.bottom_picker_divider);
			
			// Init fonts
			initFonts();

			return view;
		}


		@Override
		public void onStart() {
			super.onStart();
			// The fragment waits for layout only until the picker height is known. Later starts
			// reuse the stored height, and the dividers keep their margins.
			if (mParkimeterPickerViewHeight == null) {
				getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
			}
		}


		@Override
		public void onResume() {
			super.onResume();
			initPicker();
		}


		@Override
		public void onGlobalLayout() {
			mParkimeterPickerViewHeight = mHoursNumberPicker.getHeight();
			// The height is 0 until the picker has been laid out, so the listener stays registered
			// through empty passes. It is removed on the first non-zero height, so the dividers
			// are placed only once.
			if (mParkimeterPickerViewHeight != null && mParkimeterPickerViewHeight != 0) {
				getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				initPickerViewDividersMargins();
			}
		}


		/**
		 * Shows the title and the dismiss button on the action bar.
		 */
		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();

			// The custom view is rebuilt only when it is missing or is not the application bar.
			// That bar is recognised by the id set below.
			if (actionBar.getCustomView() == null || 
				actionBar.getCustomView().getId() != R.id.action_bar_application) {
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setCustomView(R.layout.action_bar_application);
				// This id tags the view so the check above skips rebuilding it next time.
				actionBar.getCustomView().setId(R.id.action_bar_application);
				actionBar.getCustomView()
						 .setBackground(getResources().getDrawable(R.color.blue_color_16bbff));

				// Title
				TextView titleTextView = 
						(TextView) getActivity().getActionBar().getCustomView()
								.findViewById(R.id.action_bar_title_text_view);
				Typeface typeFace = FontHelper.getVWHeadlineSemibold(getActivity());
				titleTextView.setTypeface(typeFace);
				titleTextView.setText(R.string.reminder);
				titleTextView.setTextColor(getResources().getColor(R.color.blue_color_003b56));
				
				// Left image button
				ImageButton leftImageButton = 
						(ImageButton) getActivity().getActionBar().getCustomView()
								.findViewById(R.id.left_action_bar_image_button);
				leftImageButton.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_action_dismiss_light));
				leftImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});
			}
		}


		/**
		 * Places the picker dividers at 1/3 and 2/3 of the picker height.
		 */
		private void initPickerViewDividersMargins() {
			// First obtain the absolute location in the window of the view, then the absolute 
			// location of each picker, and use those values to calculate the params to pass to the 
			// top and bottom divider.
			// [0] --> X
			// [1] --> Y
			int fragmentViewAbsoluteLocationInWindow[] = {0, 0};
			getView().getLocationInWindow(fragmentViewAbsoluteLocationInWindow);
			int fragmentViewYinWindow = fragmentViewAbsoluteLocationInWindow[1];
			int numberPickerAbsoluteLocationInWindow[] = {0, 0};
			mHoursNumberPicker.getLocationInWindow(numberPickerAbsoluteLocationInWindow);
			// The picker Y is taken relative to the fragment root, so the margins below are
			// offsets from that root view.
			int numberPickerYInWindow = 
					numberPickerAbsoluteLocationInWindow[1] - fragmentViewYinWindow;
			// Example: a picker 120 px below the root with height 300 gives a top margin of 120 +
			// 100 = 220 and a bottom margin of 120 + 200 = 320. Integer division drops remainders.
			int marginToTopDividerPickers = 
					(numberPickerYInWindow + (mParkimeterPickerViewHeight / 3));
			int marginToBottomDividerPickers = 
					(numberPickerYInWindow + ((mParkimeterPickerViewHeight * 2) / 3));

			RelativeLayout.LayoutParams pickerTopDividerLayoutParams = 
					(RelativeLayout.LayoutParams) mTopPickerDivider.getLayoutParams();
			pickerTopDividerLayoutParams.setMargins(0, marginToTopDividerPickers, 0, 0);
			RelativeLayout.LayoutParams pickerBottomDividerLayoutParams = 
					(RelativeLayout.LayoutParams) mBottomPickerDivider.getLayoutParams();
			pickerBottomDividerLayoutParams.setMargins(0, marginToBottomDividerPickers, 0, 0);
			mTopPickerDivider.setLayoutParams(pickerTopDividerLayoutParams);
			mBottomPickerDivider.setLayoutParams(pickerBottomDividerLayoutParams);
		}


		/**
		 * Initializes the fonts of the activity.
		 */
		private void initFonts() {
			Typeface fontBook = FontHelper.getVWHeadlineBook(getActivity());
			Typeface fontBlack = FontHelper.getVWHeadlineBlack(getActivity());

			mHoursTextView.setTypeface(fontBook);
			mMinutesTextView.setTypeface(fontBook);
			mSetAlarmButton.setTypeface(fontBlack);
		}


		/**
		 * Initializes the picker view with the current alarm settings (if an alarm time is
		 * stored).
		 */
		private void initPicker() {
			long parkimeterAlarmTimeInSeconds = getParkimeterAlarmTimeInSeconds();
			// A stored value of zero or less leaves the pickers as they are. Example: 5400 gives
			// hours 1 and minutes 30, shown as 01:30.
			if (parkimeterAlarmTimeInSeconds > 0) {
				int hours = (int) (parkimeterAlarmTimeInSeconds / 3600);
				int minutes = (int) ((parkimeterAlarmTimeInSeconds % 3600) / 60);
				mHoursNumberPicker.setValue(hours);
				mMinutesNumberPicker.setValue(minutes);
			}
		}


		/**
		 * Finishes the activity with the pushDown animation
		 */
		private void finishActivity() {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
		}


		/**
		 * Save button clicked
		 */
		private void handleAlarmButtonClick() {
			if (isValidAlarmTime()) {
				// A stored start time means a parkimeter is running. Rescheduling reads the
				// pickers, not the preferences, so it can run before the value is saved.
				if (getParkimeterStartTimeInMillis() > 0) {
					rescheduleParkimeterAlarmNotification();
				}
				setParkimeterAlarmTime();
				finishActivity();
			} else {
				AlertDialog.newInstance(getString(R.string.alert), 
										getString(R.string.parkimeter_alarm_time_not_valid_error),
										getString(R.string.ok).toUpperCase())
						   .show(getActivity().getSupportFragmentManager());
			}
		}


		/**
		 * Sets the parkimeter alarm time in the shared preferences with the user selected value.
		 */
		private void setParkimeterAlarmTime() {
			long pickedAlarmTimeInMillis = getPickedAlarmTimeInMillis();
			SharedPreferencesHelper.getInstance(getActivity())
								   .setParkimeterAlarmTimeInMiliseconds(pickedAlarmTimeInMillis);
		}


		/**
		 * Checks if the picked alarm time is valid. The alarm time must not be greater than the
		 * posible parkimeter time. If the parkimeter is running, the remaining time is checked
		 * instead of the parkimeter time.
		 * 
		 * @return	True if the parkimeter alarm time is valid, false otherwise.
		 */
		private boolean isValidAlarmTime() {
			long pickedAlarmTimeInMillis = getPickedAlarmTimeInMillis();
			long parkimeterTimeInMillis = getParkimeterTimeInMillis();
			long parkimeterStartTime = getParkimeterStartTimeInMillis();
			boolean validAlarmTime;
			// While running, the limit is the time left right now. Picking exactly the remaining
			// time is accepted and schedules the alarm with zero delay. Once the end has passed,
			// the remaining time is negative, so every pick, even 00:00, is rejected. Example:
			// with 20 minutes left, 00:30 is rejected.
			if (parkimeterStartTime > 0) {
				validAlarmTime = 
						pickedAlarmTimeInMillis > getParkimeterRemainingTimeInMillis() ?
								false : true;
			} else {
				// When not running, the limit is the full stored parkimeter duration, and an equal
				// value is allowed.
				validAlarmTime = 
						pickedAlarmTimeInMillis > parkimeterTimeInMillis ? 
								false : true;
			}
			
			return validAlarmTime;
		}


		// ============================================================================================================
		// UTILS
		// ============================================================================================================

		/**
		 * Utility method that gets the parkimeter alarm time stored in the SharedPreferences.
		 * 
		 * @return	The parkimeter alarm time in seconds.
		 */
		private long getParkimeterAlarmTimeInSeconds() {
			return 
					SharedPreferencesHelper.getInstance(getActivity())
										   .getParkimeterAlarmTimeInSeconds();
		}
		
		
		/**
		 * Utility method that gets the user picked alarm time.
		 * 
		 * @return	The number of mseconds of the user picked alarm time.
		 */
		private long getPickedAlarmTimeInMillis() {
			// The sum is computed as an int. Its maximum is 23*3600 + 59*60 = 86,340 s, so it fits
			// before widening with 1000L. Example: 01:30 gives 5,400,000 ms.
			return 
					((mHoursNumberPicker.getValue() * 3600) + (mMinutesNumberPicker.getValue() * 60)) * 
							1000L; 
		}

		/**
		 * Utility method that gets the total parkimeter time stored by the app.
		 * 
		 * @return	The parkimeter time in mseconds.
		 */
		private long getParkimeterTimeInMillis() {
			return 
					SharedPreferencesHelper.getInstance(getActivity())
										   .getParkimeterTimeInMiliseconds();
		}
		
		
		/**
		 * Utility method to obtain the start time of the parkimeter in millis.
		 * 
		 * @return	The time in millis of the parkimeter start time.
		 */
		private long getParkimeterStartTimeInMillis() {
			Date startDate = SharedPreferencesHelper.getInstance(getActivity())
													.getParkimeterStartTime();
			// Zero means no parkimeter has been started, and callers test for > 0.
			return (startDate != null) ? startDate.getTime() : 0;
		}
		
		
		/**
		 * Utility method to obtain how much time remains until the parkimeter ends.
		 * 
		 * @return	The time in millis of parkimeter remaining time.
		 */
		private long getParkimeterRemainingTimeInMillis() {
			long parkimeterTimeInMillis = getParkimeterTimeInMillis();
			long parkimeterStartTimeInMillis = getParkimeterStartTimeInMillis();
			Date parkimeterEndDateTime = 
					new Date(parkimeterStartTimeInMillis + parkimeterTimeInMillis); 
			Date currentDateTime = new Date();
			// This turns negative once the end has passed. Example: a 60-minute parkimeter started
			// 40 minutes ago gives 1,200,000 ms.
			return parkimeterEndDateTime.getTime() - currentDateTime.getTime();
		}


		/**
		 * This method replaces the active parkimeter notification with a new one. This method
		 * is called when the user changes the time that sets how much the alarm rings before
		 * the end of a running parkimeter.
		 */
		private void rescheduleParkimeterAlarmNotification() {
			// The delay from now is the remaining time minus the lead time. Example: 45 minutes
			// left and 00:15 picked fires in 30 minutes.
			long totalAlarmDelayInMillis = 
					getParkimeterRemainingTimeInMillis() - getPickedAlarmTimeInMillis();
			
			// Prepare time
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(System.currentTimeMillis() + totalAlarmDelayInMillis);
			
			// Prepare alarm
			AlarmManager am = (AlarmManager) getActivity().getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(getActivity(), ParkimeterAlarmRemember.class);
			// The same request code and an equal intent with FLAG_UPDATE_CURRENT give the same
			// PendingIntent. AlarmManager.set then replaces the pending reminder instead of adding
			// a second one.
			PendingIntent PIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 
					Constants.LocalNotificationAddTimeRemember.LocalNotificationParkimeterRemember
							.ordinal(), 
					intent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Set alarm
			am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), PIntent);
		}
	}
}
