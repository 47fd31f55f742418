/*
 * Lets the user pick a birthdate with three number pickers for day, month and year, and returns it
 * to the caller as epoch milliseconds. The fragment reads an optional starting date and the action
 * bar colours from the launching intent in onCreate. From then on mPickedCalendar holds the date:
 * every picker change writes the three picker values into it, clamping the day, and then reads
 * them straight back, so the day picker's range follows the month. A one-shot global layout
 * listener measures the pickers block and places the two divider views at its thirds. The accept
 * button copies the picked time into the result intent before finishing.
 */
package com.meldarel.volkswagen.controllers.register;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.views.pickers.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Activity which lets user pick a birthdate
 */
public class BirthdateActivity extends SingleFragmentActivity {

    /**
     * Carries the date as epoch milliseconds, both as the initial value in the launching intent
     * and as the value in the OK result.
     */
    public static final String EXTRA_BIRTHDATE                      = "com.meldarel.volkswagen.controllers.register.birthdate_activity.birthdate";
    /**
     * Colour resource ids for the action bar background and text; if either is missing from the
     * intent, onCreate falls back to a default colour resource.
     */
    public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID = "com.meldarel.volkswagen.controllers.register.birthdate_activity.action_bar_background_color_id";
    public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID       = "com.meldarel.volkswagen.controllers.register.birthdate_activity.action_bar_text_color_id";

    @Override
    protected Fragment createFragment() {
        return new BirthdateFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the system back press uses the same push-right
        // transition as finishActivity in the fragment.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

//------------------------------------------------------------------------------
// BirthdateFragment
//------------------------------------------------------------------------------

    @SuppressLint("ValidFragment")
    public static class BirthdateFragment extends Fragment
                                    implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Height of the pickers layout in pixels, null until a layout pass yields it; onStart uses
         * the null to decide whether to listen for layout again.
         */
        private Integer mDatePickerViewHeight;

        /**
         * Bounds for the year picker only: just their YEAR field is read, so days and months are
         * not limited by them.
         */
        private Calendar mMinimumCalendar;
        private Calendar mMaximumCalendar;
        /**
         * The date being edited; the pickers and the text view are rebuilt from it, and the accept
         * button returns its time.
         */
        private Calendar mPickedCalendar;

        private int      mActionBarBackgroundColorId;
        private int      mActionBarTextColorId;

        // View references
        private LinearLayout mBirthdatePickersLayout;
        private TextView     mBirthdateTextView;
        private View         mTopPickerDivider;
        private View         mBottomPickerDivider;

        // Pickers
        private NumberPicker mDaysNumberPicker;
        private NumberPicker mMonthsNumberPicker;
        private NumberPicker mYearsNumberPicker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Check if an birthdate has been passed
            Long passedBirthdate = getActivity().getIntent().getLongExtra(EXTRA_BIRTHDATE, -1);
            // -1 is the default for a missing extra; any other value, including 0, is taken as a
            // date.
            if (passedBirthdate != -1) {
                Date date = new Date(passedBirthdate);
                // Set before initCalendars runs, so its null check keeps the passed date instead
                // of the 30-years-ago default.
                mPickedCalendar = GregorianCalendar.getInstance();
                mPickedCalendar.setTime(date);
            }

            // Set the action bar colors
            mActionBarBackgroundColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);
            mActionBarTextColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);

            // The calendars must exist before onCreateView reads the minimum and maximum years,
            // and the colours must be read before initActionBar uses them.
            initCalendars();
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_birthdate, container, false);

            // Find views
            mBirthdatePickersLayout = (LinearLayout) v.findViewById(R.id.birthdate_pickers_layout);

            // Initialize day's number picker
            mDaysNumberPicker = (NumberPicker) v.findViewById(R.id.days_number_picker);
            mDaysNumberPicker.setMinValue(1);
            // 31 is only a starting range; updatePickers narrows it to the real length of the
            // picked month.
            mDaysNumberPicker.setMaxValue(31);
            mDaysNumberPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format("%02d", value);
                }
            });
            mDaysNumberPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(android.widget.NumberPicker numberPicker, int oldValue, int newValue) {
                    // Writes the pickers into the calendar first, clamping the day, then pushes
                    // the calendar back into the pickers so the day range and the text follow.
                    updatePickedCalendar();
                    updatePickers();
                }
            });

            // Initialize months's number picker
            mMonthsNumberPicker = (NumberPicker) v.findViewById(R.id.months_number_picker);
            // Zero-based like Calendar.MONTH, so the value goes to Calendar unchanged; the
            // formatter adds one for display, so 0 shows as 01.
            mMonthsNumberPicker.setMinValue(0);
            mMonthsNumberPicker.setMaxValue(11);
            mMonthsNumberPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format("%02d", value + 1);
                }
            });
            mMonthsNumberPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(android.widget.NumberPicker numberPicker, int oldValue, int newValue) {
                    // Example: in 1990, moving the month from January to February with day 31
                    // clamps the day to 28 in updatePickedCalendar, and updatePickers then lowers
                    // the day picker's maximum to 28.
                    updatePickedCalendar();
                    updatePickers();
                }
            });

            // Initialize year's number picker
            mYearsNumberPicker = (NumberPicker) v.findViewById(R.id.years_number_picker);
            // The year range runs from the current year minus 80 to the current year minus 15, as
            // set in initCalendars.
            mYearsNumberPicker.setMinValue(mMinimumCalendar.get(Calendar.YEAR));
            mYearsNumberPicker.setMaxValue(mMaximumCalendar.get(Calendar.YEAR));
            mYearsNumberPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // %4d pads to four columns with spaces, not zeros.
                    return String.format("%4d", value);
                }
            });
            mYearsNumberPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(android.widget.NumberPicker numberPicker, int oldValue, int newValue) {
                    updatePickedCalendar();
                    updatePickers();
                }
            });

            // The text view must be found before initFonts and updateBirthdateTextView, which both
            // use it.
            mBirthdateTextView = (TextView) v.findViewById(R.id.birthdate_text_view);
            mTopPickerDivider = v.findViewById(R.id.top_picker_divider);
            mBottomPickerDivider = v.findViewById(R.id.bottom_picker_divider);

            // Initialize all fonts
            initFonts();

            // Update the text view
            updateBirthdateTextView();

            // Return the inflated view
            return v;
        }

        @Override
        public void onStart() {
            super.onStart();

            // The listener is added only while the height is unknown, so a later start of the same
            // fragment instance keeps the divider margins already set.
            if (mDatePickerViewHeight == null) {
                getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Syncs the pickers and the text view with mPickedCalendar each time the fragment
            // resumes; before this the pickers hold only their ranges.
            updatePickers();
        }

        @Override
        public void onGlobalLayout() {
            // getHeight can be 0 on an early layout pass; the listener then stays registered and
            // waits for the next pass.
            mDatePickerViewHeight = mBirthdatePickersLayout.getHeight();

            // Check if the height has been measured
            if (mDatePickerViewHeight != null && mDatePickerViewHeight != 0) {
                // Removed so later layout passes, including the one the divider margin change
                // triggers, do not position the dividers again.
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                initPickerViewDividersMargins();
            }
        }

//------------------------------------------------------------------------------
// Helper Methods
//------------------------------------------------------------------------------

         /*
         * Initializes action bar custom view.
         */
        private void initActionBar() {
            ActionBar toolbar = getActivity().getActionBar();

            // Skips setup when the action bar already shows the action_bar_application custom
            // view, so the existing buttons and listeners are left as they are.
            if (toolbar.getCustomView() == null ||
                toolbar.getCustomView().getId() != R.id.action_bar_application) {

                ((BirthdateActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application,
                              mActionBarBackgroundColorId, mActionBarTextColorId, R.string.birthdate);

                // The back button finishes without calling setResult, so the caller gets no
                // birthdate.
                ImageButton leftActionButton = (ImageButton) getActivity().getActionBar()
                        .getCustomView()
                        .findViewById(R.id.left_action_bar_image_button);
                leftActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
                leftActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
                ImageButton rightActionButton = (ImageButton) getActivity().getActionBar()
                        .getCustomView()
                        .findViewById(R.id.right_action_bar_image_button);
                rightActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
                rightActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();

                        // The picked time is copied into a fresh calendar and sent as a plain long
                        // under EXTRA_BIRTHDATE.
                        Calendar calendar = GregorianCalendar.getInstance();
                        calendar.setTime(mPickedCalendar.getTime());

                        data.putExtra(EXTRA_BIRTHDATE, calendar.getTimeInMillis());
                        getActivity().setResult(RESULT_OK, data);
                        finishActivity();
                    }
                });
            }
        }

        /*
         * Initializes all custom fonts.
         */
        private void initFonts() {
            Typeface vwHeadlineSemibold = FontHelper.getVWHeadlineSemibold(getActivity());

            mBirthdateTextView.setTypeface(vwHeadlineSemibold);
        }

        /*
         * Initializes calendars used for determine the maximum and minimum date
         * able to be picked by user.
         */
        private void initCalendars() {
            Calendar today = GregorianCalendar.getInstance();
            today.setTime(new Date());

            // Initialize minimum calendar
            mMinimumCalendar = GregorianCalendar.getInstance();
            // With current year Y the range is 1 January of Y-80 to 31 December of Y-15; set(year,
            // month, day) leaves the time of day as it was when getInstance ran.
            mMinimumCalendar.set(today.get(Calendar.YEAR) - 80,
                                 Calendar.JANUARY,
                                 1);

            // Initialize maximum calendar
            mMaximumCalendar = GregorianCalendar.getInstance();
            mMaximumCalendar.set(today.get(Calendar.YEAR) - 15,
                                 Calendar.DECEMBER,
                                 31);

            // Only when no date came in the intent; the default is 1 January, 30 years before the
            // current year.
            if (mPickedCalendar == null) {
                mPickedCalendar = GregorianCalendar.getInstance();
                mPickedCalendar.set(today.get(Calendar.YEAR) - 30,
                                    Calendar.JANUARY,
                                    1);
            }
        }

        /*
         * Initializes the top and bottom divider positions. Positions
         * are set according to picker's height.
         */
        private void initPickerViewDividersMargins() {
            // Get the window coordinates of the root view (this fragment's view)
            int[] fragmentLocationInWindow = {0, 0};
            // Both views use window coordinates, so their difference gives the pickers' top offset
            // inside the fragment root, which the divider margins are measured from.
            getView().getLocationInWindow(fragmentLocationInWindow);
            int fragmentTopY = fragmentLocationInWindow[1];

            // Get the window coordinates of the pickers view
            int[] pickersLocationInWindow = {0, 0};
            mBirthdatePickersLayout.getLocationInWindow(pickersLocationInWindow);
            int deltaHeight = pickersLocationInWindow[1] - fragmentTopY;

            // Example: pickers 120 px below the fragment top and 300 px high give a top margin of
            // 220 and a bottom margin of 320, which puts the lines at one and two thirds of the
            // picker height.
            int topDividerNewMargin = deltaHeight + (mDatePickerViewHeight / 3);
            int bottomDividerNewMargin = deltaHeight + ((mDatePickerViewHeight * 2) / 3);

            ((RelativeLayout.LayoutParams) mTopPickerDivider.getLayoutParams()).setMargins(0,
                                                                                           topDividerNewMargin,
                                                                                           0, 0);
            ((RelativeLayout.LayoutParams) mBottomPickerDivider.getLayoutParams()).setMargins(0,
                                                                                              bottomDividerNewMargin,
                                                                                              0, 0);
            // The margins were changed in place on the existing params; passing those params back
            // to setLayoutParams makes each view request a new layout, so the margins take effect.
            mTopPickerDivider.setLayoutParams(mTopPickerDivider.getLayoutParams());
            mBottomPickerDivider.setLayoutParams(mBottomPickerDivider.getLayoutParams());
        }

        /*
         * Returns the number of days for the month in the specified year.
         * @param month picker's value
         * @param year picker's value
         * @return the number of days for the month in the specified year
         */
        private int daysForMonthInYear(int month, int year) {
            // Day 1 is valid in every month; getActualMaximum then gives February 29 days in 2000
            // and 28 in 1900. The month is zero-based, as in the month picker.
            Calendar cal = new GregorianCalendar(year, month, 1);

            return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        /*
         * Closes the activity with a push-right transition.
         */
        private void finishActivity() {
            getActivity().finish();
            // Called right after finish so the push-right animation replaces the default exit
            // transition.
            getActivity().overridePendingTransition(R.anim.push_right_in,
                                                             R.anim.push_right_out);
        }

        /*
         * Updates mPickedCalendar with picker's day, month and year value.
         */
        private void updatePickedCalendar() {
            int dayNumberPickerValue   = mDaysNumberPicker.getValue();
            int monthNumberPickerValue = mMonthsNumberPicker.getValue();
            int yearNumberPickerValue  = mYearsNumberPicker.getValue();

            // Calculate the number of days for the current month
            int daysOfMonth = daysForMonthInYear(monthNumberPickerValue, yearNumberPickerValue);

            // Set the day value (take care of the 28, 30 and 31 cases)
            int day = (dayNumberPickerValue > daysOfMonth) ? daysOfMonth : dayNumberPickerValue;

            // The day is clamped before it is set; otherwise the lenient Calendar would roll a
            // date such as 31 February into March.
            mPickedCalendar.set(Calendar.DAY_OF_MONTH, day);
            mPickedCalendar.set(Calendar.MONTH, monthNumberPickerValue);
            mPickedCalendar.set(Calendar.YEAR, yearNumberPickerValue);
        }

        /*
         * Updates pickers value with the values of mPickedCalendar.
         */
        private void updatePickers() {
            // Reads back the resolved fields, so the pickers show whatever date the calendar
            // settled on.
            int day   = mPickedCalendar.get(Calendar.DAY_OF_MONTH);
            int month = mPickedCalendar.get(Calendar.MONTH);
            int year  = mPickedCalendar.get(Calendar.YEAR);

            int daysForMonthInYear = daysForMonthInYear(month, year);

            // Set the picker's max value as the day of month count to avoid invalid dates
            // like February 30th
            mDaysNumberPicker.setMaxValue(daysForMonthInYear);

            // Set the day's number picker value
            mDaysNumberPicker.setValue(day);

            // Set the month's number picker value
            mMonthsNumberPicker.setValue(month);

            // Set the year's number picker value
            mYearsNumberPicker.setValue(year);

            // Update the text view
            updateBirthdateTextView();
        }


        /*
         * Updates the birthdate's text view with current value.
         */
        private void updateBirthdateTextView() {
            // Month names are always Spanish (Mexico), whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy",
                                                        new Locale("es", "MX"));

            String birthdate = sdf.format(mPickedCalendar.getTime());
            // The first four characters are the two-digit day, a space and the month's first
            // letter, so only the month name is capitalised: "05 marzo 1990" becomes "05 Marzo
            // 1990".
            birthdate = birthdate.substring(0, 4).toUpperCase() + birthdate.substring(4);

            mBirthdateTextView.setText(birthdate);
        }
    }
}
