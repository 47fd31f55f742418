/*
 * Lets the user say how long ago a component service was last done, as months or days, then stores
 * the derived date and reports it to a server. The fragment loads the service by the id in the
 * launching intent. A count picker and a two-entry unit picker then drive each other's ranges and
 * singular or plural labels. The update button backdates the service's done-on date from today,
 * saves it locally and sends months, or days rounded down to weeks, in a network request. A
 * one-shot layout listener measures the count picker to place two divider lines across it.
 */
package com.meldarel.volkswagen.controllers.status;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.OwnedVehicleComponentService;
import com.meldarel.volkswagen.model.dao.Vehicle;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.pickers.NumberPicker;
import com.meldarel.volkswagen.views.pickers.TimeUnitPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity controller allows the user to setup
 * the time of usage of a component.
 */
public class VehicleComponentReplacementTimeActivity extends SingleFragmentActivity{

    /**
     * Read in onCreate; a missing extra yields id 0, which is then passed to fetch.
     */
    public static final String EXTRA_STATUS_SERVICE_ID =
            "com.meldarel.volkswagen.controllers.status.vehicle_component_replacement_time_activity.extra_status_service_id";

    @Override
    protected Fragment createFragment() {
        return new VehicleComponentReplacementTimeFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same transition pair as finishActivity, so the back key and the back button leave alike.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Nested fragment that reaches the activity's getIntent, finish and
     * overridePendingTransition through getActivity.
     */
    @SuppressLint("ValidFragment")
    public static class VehicleComponentReplacementTimeFragment extends Fragment
            implements ViewTreeObserver.OnGlobalLayoutListener{

        private NumberPicker mElapsedTimeNumberPicker;
        private TimeUnitPicker mTimeUnitPicker;
        private TextView mTimeOfUsageTextView;
        private Button mUpdateTimeOfUsageButton;
        private View mTopPickerDivider;
        private View mBottomPickerDivider;
        /**
         * Its getMonths bounds the month range of the count picker and its task identifier becomes
         * the request's id.
         */
        private OwnedVehicleComponentService mOwnedVehicleComponentService;
        private String[] mTimeUnits;
        /**
         * Index 0 is the month label and index 1 the day label, matching the unit picker's values
         * 0 and 1; singular labels are shown when the count is 1, plural otherwise.
         */
        private String[] mPluralizedTimeUnits;
        /**
         * Null until a layout pass measures the picker; once set, onStart no longer adds the
         * layout listener.
         */
        private Integer mElapsedTimePickerViewHeight;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Defaults to 0 when the extra is absent.
            long statusServiceId = getActivity().getIntent()
                    .getLongExtra(EXTRA_STATUS_SERVICE_ID, 0);

            mOwnedVehicleComponentService = OwnedVehicleComponentService.fetch(getActivity(), statusServiceId);

            // Pads the time units to a fixed width
            mTimeUnits = new String[]{String.format("%-6s", getString(R.string.month)),
                String.format("%-6s", getString(R.string.day))};
            // %-6s left-aligns and pads with spaces to at least six characters, e.g. a four-letter
            // label gets two trailing spaces; longer labels are not cut.
            mPluralizedTimeUnits = new String[]{String.format("%-6s", getString(R.string.months)),
                    String.format("%-6s", getString(R.string.days))};

            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_vehicle_component_replacement_time,
                    container, false);

            mTimeOfUsageTextView = (TextView)view.findViewById(R.id.time_of_usage_text_view);

            mElapsedTimeNumberPicker =
                    (NumberPicker)view.findViewById(R.id.elapsed_time_number_picker);
            mElapsedTimeNumberPicker.setMinValue(1);
            // Starts in months: the range runs from 1 to the service's month count, matching the
            // unit picker's initial value 0 and the plural labels set below.
            mElapsedTimeNumberPicker.setMaxValue(mOwnedVehicleComponentService.getMonths());
            // Sets the default value (represents six months)
            mElapsedTimeNumberPicker.setValue(6);
            mElapsedTimeNumberPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    String formattedValue;
                    // %02d zero-pads to two digits: 6 shows as 06, while 12 stays 12.
                    formattedValue = String.format("%02d", value);

                    return formattedValue;
                }
            });
            mElapsedTimeNumberPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(android.widget.NumberPicker picker, int oldValue, int newValue) {
                    // Labels change only when the count moves onto or off 1: 2 to 1 switches to
                    // singular, 1 to 2 back to plural, and 3 to 4 leaves them alone.
                    if(newValue == 1 || oldValue == 1){
                        if(newValue == 1){
                            mTimeUnitPicker.setDisplayedValues(mTimeUnits);
                            mTimeUnitPicker.invalidate();
                        } else{
                            mTimeUnitPicker.setDisplayedValues(mPluralizedTimeUnits);
                            mTimeUnitPicker.invalidate();
                        }
                    }
                }
            });

            mTimeUnitPicker = (TimeUnitPicker) view.findViewById(R.id.time_unit_picker);
            mTimeUnitPicker.setMinValue(0);
            mTimeUnitPicker.setMaxValue(1);
            mTimeUnitPicker.setDisplayedValues(mPluralizedTimeUnits);
            mTimeUnitPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(android.widget.NumberPicker picker, int oldValue, int newValue) {
                    // Value 0 means months and 1 means days, capped at 30; switching units resets
                    // the count's range but not the unit labels.
                    if (newValue == 0) {
                        mElapsedTimeNumberPicker.setMinValue(1);
                        mElapsedTimeNumberPicker.setMaxValue(mOwnedVehicleComponentService.getMonths());
                        mElapsedTimeNumberPicker.invalidate();
                    } else {
                        mElapsedTimeNumberPicker.setMinValue(1);
                        mElapsedTimeNumberPicker.setMaxValue(30);
                        mElapsedTimeNumberPicker.invalidate();
                    }
                }
            });

            mUpdateTimeOfUsageButton =
                    (Button)view.findViewById(R.id.update_time_of_usage_button);

            // Sets a rounded rectangle as a background for the button
            GradientDrawable roundedRectangleDrawable =
                    (GradientDrawable)getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            roundedRectangleDrawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mUpdateTimeOfUsageButton.setBackground(roundedRectangleDrawable);

            mUpdateTimeOfUsageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked values are read before the activity finishes, so the pickers must
                    // still hold the user's choice here.
                    updateVehicleComponentTimeOfUsage();
                    finishActivity();
                }
            });

            mTopPickerDivider = view.findViewById(R.id.top_picker_divider);
            mBottomPickerDivider = view.findViewById(R.id.bottom_picker_divider);

            initFonts();

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            /*
             * Workaround to get the actual NumberPicker view dimensions/sizes.
             *
             * If NumberPicker view dimensions/sizes are requested at onCreateView it wil returns all
             * of them zeros because view hasn't been attached a layout yet. This hack marks a global
             * layout listener.
             */
            if(mElapsedTimePickerViewHeight == null)
                getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            // Runs on each layout pass until the picker reports a non-zero height; only then is
            // the listener removed, so the dividers are placed once.
            mElapsedTimePickerViewHeight =
                    mElapsedTimeNumberPicker.getHeight();

            if(mElapsedTimePickerViewHeight != null && mElapsedTimePickerViewHeight != 0){
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initPickerViewDividersMargins();
            }
        }

        /*
         * Configures the actionBar and inflate a custom layout.
         */
        private void initActionBar(){
            ActionBar actionBar = getActivity().getActionBar();
            final int actionBarCustomViewId = R.id.action_bar_application;

            // Returns early if the custom view already carries the action bar id, so an existing
            // bar is not rebuilt.
            if(actionBar.getCustomView() != null
                    && actionBar.getCustomView().getId() == actionBarCustomViewId)
                return;

            ((VehicleComponentReplacementTimeActivity)getActivity())
                    .initActionBar(R.layout.action_bar_application, actionBarCustomViewId,
                            android.R.color.white, android.R.color.black, R.string.status);
            // The back button is looked up in the custom view that the activity's initActionBar
            // call just attached.
            ImageButton backButton =
                    (ImageButton)getActivity().getActionBar().getCustomView()
                            .findViewById(R.id.left_action_bar_image_button);

            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_dark));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }

        // Initialize the fonts of view components
        private void initFonts(){
            Typeface normalTypeface = FontHelper.getVWHeadlineBook(getActivity());
            Typeface semiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());

            mTimeOfUsageTextView.setTypeface(normalTypeface);
            mUpdateTimeOfUsageButton.setTypeface(semiboldTypeface);
        }

        private void initPickerViewDividersMargins(){

            // Both location reads share one array; the fragment's y is copied out before the
            // picker's read overwrites it.
            int[] tempLocation = new int[]{0, 0};
            getView().getLocationInWindow(tempLocation);
            // Offsets are relative to the fragment's top: with the fragment at y=100, the picker
            // at y=300 and height 360, margins become 200+120=320 and 200+240=440, marking the
            // picker's thirds.
            int fragmentTopEdgeY = tempLocation[1];

            mElapsedTimeNumberPicker.getLocationInWindow(tempLocation);
            int elapsedTimePickerTopEdgeY = tempLocation[1];

            // Calculate the relative divider positions
            int firstDividerTopMargin =
                    elapsedTimePickerTopEdgeY - fragmentTopEdgeY + mElapsedTimePickerViewHeight / 3;
            int secondDividerTopMargin =
                    elapsedTimePickerTopEdgeY - fragmentTopEdgeY + mElapsedTimePickerViewHeight * 2 / 3;

            RelativeLayout.LayoutParams topPickerDividerLayoutParams =
                    (RelativeLayout.LayoutParams)mTopPickerDivider.getLayoutParams();
            topPickerDividerLayoutParams.setMargins(0, firstDividerTopMargin, 0, 0);

            RelativeLayout.LayoutParams bottomPickerDividerLayoutParams =
                    (RelativeLayout.LayoutParams)mBottomPickerDivider.getLayoutParams();
            bottomPickerDividerLayoutParams.setMargins(0, secondDividerTopMargin, 0, 0);
            // Setting the params back requests a new layout with the changed margins.
            mTopPickerDivider.setLayoutParams(topPickerDividerLayoutParams);
            mBottomPickerDivider.setLayoutParams(bottomPickerDividerLayoutParams);
        }

        /**
         * Non-zero only when the unit picker is on months; since the count's minimum is 1, exactly
         * one of pickedMonths and pickedDays is non-zero.
         */
        private Integer pickedMonths(){
            Integer months = 0;

            if(mTimeUnitPicker.getValue() == 0)
                months = mElapsedTimeNumberPicker.getValue();

            return months;
        }

        /**
         * Integer division rounds down: 13 days gives 1 week, and 1 to 6 days give 0.
         */
        private Integer pickedWeeks(){
            return pickedDays() / 7;
        }

        private Integer pickedDays(){
            Integer days = 0;

            if(mTimeUnitPicker.getValue() == 1)
                days = mElapsedTimeNumberPicker.getValue();

            return days;
        }

        private void finishActivity(){
            // Finishes this activity
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private void updateVehicleComponentTimeOfUsage(){
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(new Date());

            Integer pickedMonths = pickedMonths();
            Integer pickedDays = pickedDays();

            // Months take precedence: picking 3 months sets the date three calendar months before
            // now, while picking 10 days moves it back 10 days.
            if(pickedMonths > 0){
                calendar.add(Calendar.MONTH, -pickedMonths);
            } else if(pickedDays > 0){
                calendar.add(Calendar.DAY_OF_MONTH, -pickedDays);
            }

            // Saved locally before the request is sent, so the local date changes whatever the
            // server answers.
            mOwnedVehicleComponentService.setDoneOn(calendar.getTime());
            mOwnedVehicleComponentService.update();

            requestVehicleComponentReplacementTimeUpdate();
            finishActivity();
        }

        private void requestVehicleComponentReplacementTimeUpdate(){
            // Creates a NetworkManager instance and configures it
            NetworkManager networkManager =
                    NetworkManager.getInstance(getActivity());
            // The listener is set on the instance from getInstance right before request; both
            // success callbacks ignore the response.
            networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {
                @Override
                public void onRequestSuccess(JSONObject jsonObject) {
                }

                @Override
                public void onRequestSuccess(JSONArray jsonArray) {
                }

                @Override
                public void onRequestFail(Exception e, JSONObject jsonObject) {
                    try {
                        // Only a message equal to data discrepancy error, ignoring case, is acted
                        // on: it marks the vehicle data out of sync and clears both initial-sync
                        // flags.
                        if(!jsonObject.isNull("message")){
                            String errorMessage = jsonObject.getString("message");

                            if(errorMessage.equalsIgnoreCase("data discrepancy error")){
                                SharedPreferencesHelper.getInstance(getActivity())
                                        .setVehicleDataIsOutOfSync(true);
                                SharedPreferencesHelper.getInstance(getActivity())
                                        .setCatalogInitialSyncPerformed(false);
                                SharedPreferencesHelper.getInstance(getActivity())
                                        .setServicesInitialSyncPerformed(false);
                            }
                        }
                    } catch(JSONException e1){
                        Log.e(getActivity().getClass().getSimpleName(), e1.getLocalizedMessage());
                    }
                }
            });

            SharedPreferencesHelper sharedPreferencesHelper =
                    SharedPreferencesHelper.getInstance(getActivity());

            HashMap<String, Object> params =
                    new HashMap<String, Object>();
            params.put("token", sharedPreferencesHelper.getGWToken());
            params.put("user_token", sharedPreferencesHelper.getGWUserToken());

            Vehicle vehicle = Session.getInstance(getActivity()).getUser().getOwnedVehicle()
                    .getVehicle();

            params.put("model_id", vehicle.getModelUniqueIdentifier());
            params.put("version_id", vehicle.getVersionUniqueIdentifier());
            // Integer.parseInt throws NumberFormatException if the task identifier is not a
            // decimal integer, before any request is sent.
            params.put("id",
                    Integer.parseInt(mOwnedVehicleComponentService.getTaskIdentifier()));

            // Months go out with type meses; otherwise weeks go out with type semanas, so 1 to 6
            // picked days are sent as time 0.
            if(pickedMonths() > 0){
                params.put("type", "meses");
                params.put("time", pickedMonths());
            } else{
                params.put("type", "semanas");

                // Maps days to weeks
                params.put("time", pickedWeeks());
            }

            // The endpoint comes from the update_checkpoint_url string resource.
            networkManager.request(params,
                    getActivity().getString(R.string.update_checkpoint_url));
        }
    }
}
