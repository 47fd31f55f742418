/*
 * Lets the user set a vehicle mileage on six single-digit pickers, starting from an int intent
 * extra, and on confirm returns the chosen number as the activity result and posts it to the
 * server. onCreate reads the extra and sets up the action bar; onCreateView wires the views and
 * setMileage splits the number into the pickers, while getPickedMileage rebuilds it from them.
 * Confirming sets the result and finishes, then sends a profile update and, when stored vehicle
 * JSON exists, a vehicle update. onStart registers a layout listener until the picker height is
 * known, which then positions the two divider lines, and onResume stores the current date as the
 * last reminder date.
 */
package com.meldarel.volkswagen.controllers.services;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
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
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.pickers.NumberPicker;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MileageActivity extends SingleFragmentActivity {

    /**
     * Key of the int extra used in both directions: read from the launching intent as the starting
     * mileage and written into the result intent with the picked value.
     */
    public static final String EXTRA_MILEAGE =
            "com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage";

    @Override
    protected Fragment createFragment() {
        return new MileageFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the finish it triggers leaves with the same fade-in and push-down
        // animations as the dismiss path in finishActivity.
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    /**
     * Static nested fragment. It reads the outer activity's intent and calls its finish()
     * through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class MileageFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener{

        /**
         * Starting mileage from the intent; 0 when the extra is absent, which shows as all-zero
         * pickers.
         */
        private Integer mMileage;
        /**
         * Measured height of the first-digit picker; stays null until a layout pass reports it,
         * and onStart uses that null to decide whether to register the layout listener.
         */
        private Integer mNumberPickerViewHeight;

        private TextView mVerifyMileageTextView;
        private TextView mKilometersTitleTextView;

        private Button mUpdateMileageButton;

        private NumberPicker mSixthDigitNumberPicker;
        private NumberPicker mFifthDigitNumberPicker;
        private NumberPicker mFourthDigitNumberPicker;
        private NumberPicker mThirdDigitNumberPicker;
        private NumberPicker mSecondDigitNumberPicker;
        private NumberPicker mFirstDigitNumberPicker;

        private View mTopPickerDivider;
        private View mBottomPickerDivider;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mMileage = getActivity().getIntent().getIntExtra(EXTRA_MILEAGE, 0);
            // Only touches the host activity's action bar, so it can run before any fragment view
            // exists.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_mileage, container, false);

            mVerifyMileageTextView = (TextView) view.findViewById(R.id.verify_mileage_text_view);
            mKilometersTitleTextView =(TextView) view.findViewById(R.id.kilometers_title_text_view);

            mUpdateMileageButton = (Button) view.findViewById(R.id.update_mileage_button);
            // mutate() gives this button its own drawable state, so setting the blue color does
            // not change other views drawn from the same shape resource.
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            gradientDrawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mUpdateMileageButton.setBackground(gradientDrawable);
            mUpdateMileageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateVehicleMileage calls finish() first, but finish() only schedules
                    // teardown. The pickers still hold the chosen value when requestMileageUpdate
                    // and updateAutoprocess read them.
                    updateVehicleMileage();
                    requestMileageUpdate();
                    updateAutoprocess();
                }
            });

            // Each picker is limited to 0–9; as the weights in getPickedMileage show, the sixth
            // picker is the hundred-thousands place and the first is the units place, so values
            // run from 0 to 999999.
            mSixthDigitNumberPicker = (NumberPicker) view.findViewById(R.id.sixth_digit_number_picker);
            mSixthDigitNumberPicker.setMinValue(0);
            mSixthDigitNumberPicker.setMaxValue(9);
            mFifthDigitNumberPicker = (NumberPicker) view.findViewById(R.id.fifth_digit_number_picker);
            mFifthDigitNumberPicker.setMinValue(0);
            mFifthDigitNumberPicker.setMaxValue(9);
            mFourthDigitNumberPicker = (NumberPicker) view.findViewById(R.id.fourth_digit_number_picker);
            mFourthDigitNumberPicker.setMinValue(0);
            mFourthDigitNumberPicker.setMaxValue(9);
            mThirdDigitNumberPicker = (NumberPicker) view.findViewById(R.id.third_digit_number_picker);
            mThirdDigitNumberPicker.setMinValue(0);
            mThirdDigitNumberPicker.setMaxValue(9);
            mSecondDigitNumberPicker = (NumberPicker) view.findViewById(R.id.second_digit_number_picker);
            mSecondDigitNumberPicker.setMinValue(0);
            mSecondDigitNumberPicker.setMaxValue(9);
            mFirstDigitNumberPicker = (NumberPicker) view.findViewById(R.id.first_digit_number_picker);
            mFirstDigitNumberPicker.setMinValue(0);
            mFirstDigitNumberPicker.setMaxValue(9);

            mTopPickerDivider = view.findViewById(R.id.top_picker_divider);
            mBottomPickerDivider = view.findViewById(R.id.bottom_picker_divider);

            initFonts();
            // Must run after all six pickers are found and given their range, since it writes a
            // digit into each.
            setMileage(mMileage);

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Once a nonzero height has been stored, later onStart calls skip registration, so the
            // dividers are placed only once per fragment instance.
            if(mNumberPickerViewHeight == null){
                getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            SharedPreferencesHelper.getInstance(getActivity()).setLastMileageUpdateRemainderDate(new Date());
        }

        @Override
        public void onGlobalLayout() {
            // Early layout passes can report a height of 0; the listener stays registered until a
            // nonzero height arrives, then removes itself so initPickerViewDividersMargins runs
            // just once.
            mNumberPickerViewHeight = mFirstDigitNumberPicker.getHeight();
            if(mNumberPickerViewHeight != null && mNumberPickerViewHeight != 0) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initPickerViewDividersMargins();
            }
        }

        private void initActionBar(){
            ActionBar actionBar = getActivity().getActionBar();
            if(!(actionBar.getCustomView() != null && actionBar.getCustomView().getId() == R.id.action_bar_application)) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getActivity().getResources().getDrawable(R.color.gray_color_1c242a));

                TextView actionBarTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                actionBarTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                actionBarTextView.setText(R.string.mileage);
                actionBarTextView.setTextColor(Color.WHITE);

                ImageButton dismissImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                dismissImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_light));
                dismissImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing finishes without calling setResult, so the caller gets the
                        // default canceled result and no server request is made.
                        finishActivity();
                    }
                });
            }
        }

        private void initFonts(){
            Typeface headlineBookTypeface = FontHelper.getVWHeadlineBook(getActivity());
            Typeface headlineSemiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());

            mVerifyMileageTextView.setTypeface(headlineBookTypeface);
            mKilometersTitleTextView.setTypeface(headlineBookTypeface);

            mUpdateMileageButton.setTypeface(headlineSemiboldTypeface);
        }

        /**
         * Places the two divider lines at one third and two thirds of the picker height, measured
         * from the top of the fragment's root view; needs the stored height and valid window
         * positions, so it only runs from onGlobalLayout. Example: root at y=200, picker at y=320,
         * height 300 gives pickerTopLimit 120 and top margins 220 and 320.
         */
        private void initPickerViewDividersMargins(){
            // getLocationInWindow fills an {x, y} pair; only the y value is used.
            int parentsViewLocationOnWindow[] = {0,0};
            getView().getLocationInWindow(parentsViewLocationOnWindow);
            int pickerViewsParentTopLimit = parentsViewLocationOnWindow[1];

            int pickerViewLocationOnWindow[] = {0,0};
            mFirstDigitNumberPicker.getLocationInWindow(pickerViewLocationOnWindow);
            int pickerTopLimit = pickerViewLocationOnWindow[1] - pickerViewsParentTopLimit;

            int topPickerDividerTopMargin = pickerTopLimit + (mNumberPickerViewHeight/3);
            int bottomPickerDividerTopMargin = pickerTopLimit + (mNumberPickerViewHeight*2/3);

            RelativeLayout.LayoutParams topPickerDividerLayoutParams =
                    (RelativeLayout.LayoutParams)mTopPickerDivider.getLayoutParams();
            // The cast means each divider must sit in a RelativeLayout; setLayoutParams is called
            // again so the new top margin is applied in the next layout.
            topPickerDividerLayoutParams.setMargins(0, topPickerDividerTopMargin, 0, 0);
            mTopPickerDivider.setLayoutParams(topPickerDividerLayoutParams);
            RelativeLayout.LayoutParams bottomPickerDividerLayoutParams =
                    (RelativeLayout.LayoutParams)mBottomPickerDivider.getLayoutParams();
            bottomPickerDividerLayoutParams.setMargins(0, bottomPickerDividerTopMargin, 0, 0);
            mBottomPickerDivider.setLayoutParams(bottomPickerDividerLayoutParams);
        }

        /**
         * Weighted sum of the six digits. Example: pickers 0,4,5,2,0,7 from sixth to first give
         * 45207.
         */
        private int getPickedMileage(){
            int mileage = 0;
            mileage +=  mSixthDigitNumberPicker.getValue()*100000;
            mileage +=  mFifthDigitNumberPicker.getValue()*10000;
            mileage +=  mFourthDigitNumberPicker.getValue()*1000;
            mileage +=  mThirdDigitNumberPicker.getValue()*100;
            mileage +=  mSecondDigitNumberPicker.getValue()*10;
            mileage +=  mFirstDigitNumberPicker.getValue();
            return mileage;
        }

        /**
         * Peels off digits from the highest place down, subtracting each place's share before
         * taking the next. Example 45207: 45207/100000 is 0; 45207/10000 is 4, leaving 5207; then
         * 5, leaving 207; then 2, leaving 7; then 0; the units digit is 7. The cast applies to
         * mileage before the integer division.
         */
        private void setMileage(double mileage){
            int sixthDigit = (int)mileage/100000;
            mSixthDigitNumberPicker.setValue(sixthDigit);
            mileage -= sixthDigit*100000;
            int fifthDigit= (int)mileage/10000;
            mFifthDigitNumberPicker.setValue(fifthDigit);
            mileage -= fifthDigit*10000;
            int fourthDigit= (int)mileage/1000;
            mFourthDigitNumberPicker.setValue(fourthDigit);
            mileage -= fourthDigit*1000;
            int thirdDigit= (int)mileage/100;
            mThirdDigitNumberPicker.setValue(thirdDigit);
            mileage -= thirdDigit*100;
            int secondDigit= (int)mileage/10;
            mSecondDigitNumberPicker.setValue(secondDigit);
            mileage -= secondDigit*10;
            int firstDigit= (int)mileage;
            mFirstDigitNumberPicker.setValue(firstDigit);
        }

        private void finishActivity(){
            // overridePendingTransition right after finish sets the exit animations for this
            // close.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        }

        /**
         * Puts the picked mileage into the result intent under EXTRA_MILEAGE with RESULT_OK, then
         * finishes; the pickers still hold the value for the requests that follow it in the click
         * handler.
         */
        private void updateVehicleMileage() {
            Intent result = new Intent();
            result.putExtra(EXTRA_MILEAGE, getPickedMileage());
            getActivity().setResult(RESULT_OK, result);
            finishActivity();
        }

        /**
         * Posts the two stored tokens and the picked mileage, as an Integer, to the profile update
         * URL; nothing here reads the response.
         */
        private void requestMileageUpdate() {
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());

            HashMap<String, Object> params = new HashMap<>();
            params.put("token", sharedPreferencesHelper.getGWToken());
            params.put("user_token", sharedPreferencesHelper.getGWUserToken());
            params.put("mileage", getPickedMileage());
            networkManager.request(params, getString(R.string.profile_update_url));
        }

        private void requestMileageUpdateAuto() {
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());

            HashMap<String, Object> params = new HashMap<>();
            params.put("token", sharedPreferencesHelper.getGWToken());
            params.put("user_token", sharedPreferencesHelper.getGWUserToken());
            params.put("mileage", getPickedMileage());
            networkManager.request(params, getString(R.string.profile_update_url));
        }

        /**
         * Rebuilds the stored vehicle record as string parameters, changing only mileage to the
         * picked value and setting actual to "true", and posts it to the vehicle update URL; an
         * empty stored JSON string sends nothing.
         */
        public void updateAutoprocess(){
            String auto = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getJsonAutos();
            try {
                if( !auto.isEmpty() ){
                    JSONObject autoJsonObject = new JSONObject(auto);
                    // The session user's identifier is parsed as an int, so a non-numeric id
                    // throws and ends in the catch below without any request.
                    int id_user = Integer.parseInt(Session.getInstance(getContext()).getUser().getUniqueIdentifier());
                    NetworkManager networkManager = NetworkManager.getInstance(getContext());
                    String url = getContext().getString(R.string.auto_update_url);
                    HashMap<String, Object> params = new HashMap<>();
                    // getInt and getString throw when a key is missing or cannot be converted, so
                    // any absent field such as "anio" or "chasis" skips the whole request.
                    params.put("id_auto",  String.valueOf(autoJsonObject.getInt("id")));
                    params.put("user_id" , String.valueOf(id_user));
                    params.put("model_id" ,String.valueOf(autoJsonObject.getInt("model_id")));
                    params.put("version_id" , String.valueOf(autoJsonObject.getInt("version_id")));
                    params.put("year" ,String.valueOf(autoJsonObject.getInt("anio")));
                    params.put("mileage" ,String.valueOf(getPickedMileage()));
                    params.put("chasis" ,autoJsonObject.getString("chasis"));
                    params.put("c_number" , autoJsonObject.getString("c_number"));
                    params.put("actual", "true");
                    params.put("have_financial" , autoJsonObject.getString("have_financial"));
                    networkManager.request(params, url);
                }
            } catch (Throwable t) {
                Log.e("Error", "Error al convertir JSON");
            }
        }
    }
}
