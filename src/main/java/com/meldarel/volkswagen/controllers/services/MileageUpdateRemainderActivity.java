/*
 * Shows a reminder screen with the current mileage from an int intent extra and lets the user
 * either confirm it or skip. onCreate reads the extra and installs the custom action bar, and
 * onCreateView wires the views, the two click handlers and the fonts. Tapping the mileage box ends
 * with RESULT_OK and an empty result intent, while Skip finishes without a result; both leave with
 * the same exit animations. Each resume records the current date as the last reminder date in
 * shared preferences.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

import java.util.Date;

public class MileageUpdateRemainderActivity extends SingleFragmentActivity {

    /**
     * Key of the int extra holding the mileage to display; it is only read, since the result
     * intent carries no extras.
     */
    public static final String EXTRA_MILEAGE =
            "com.meldarel.volkswagen.controllers.services.mileage_update_reminder_activity.extra_mileage";

    @Override
    protected Fragment createFragment() {
        return new MileageUpdateRemainderFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    @SuppressLint("ValidFragment")
    public static class MileageUpdateRemainderFragment extends Fragment {

        private Integer mMileage;

        private TextView mMyMileageTextView;
        private TextView mMileageAccuracyRemainder;
        private TextView mCurrentMileageTextView;
        private TextView mCurrentMileageUnitTextView;

        private LinearLayout mCurrentMileageLayout;

        private Button mSkipButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Defaults to 0 when the extra is absent, which then displays as "0".
            mMileage = getActivity().getIntent().getIntExtra(EXTRA_MILEAGE, 0);
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_mileage_update_remainder, container, false);

            mMyMileageTextView = (TextView) view.findViewById(R.id.my_mileage_text_view);
            mMileageAccuracyRemainder = (TextView) view.findViewById(R.id.mileage_accuracy_remainder_text_view);

            mCurrentMileageLayout = (LinearLayout) view.findViewById(R.id.current_mileage_layout);
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect_4dp_padding);
            gradientDrawable.setColor(Color.WHITE);
            mCurrentMileageLayout.setBackground(gradientDrawable);
            mCurrentMileageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendResult();
                }
            });
            mCurrentMileageTextView = (TextView) view.findViewById(R.id.current_mileage_text_view);
            // "%,d" groups digits by the default locale, e.g. 45207 shows as "45,207" under US
            // English.
            mCurrentMileageTextView.setText(String.format("%,d", mMileage));
            mCurrentMileageUnitTextView = (TextView) view.findViewById(R.id.current_mileage_unit_text_view);

            mSkipButton = (Button) view.findViewById(R.id.skip_button);
            mSkipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes without calling setResult, so the caller sees the default canceled
                    // result and can tell a skip from a confirmation.
                    finishActivity();
                }
            });

            initFonts();

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rewritten on every resume, as MileageActivity also does, so returning to this screen
            // refreshes the stored date.
            SharedPreferencesHelper.getInstance(getActivity()).setLastMileageUpdateRemainderDate(new Date());
        }

        private void initActionBar(){
            ActionBar actionBar = getActivity().getActionBar();
            // Same id check as MileageActivity, but here only the view and background are set; no
            // title text or dismiss button is configured.
            if(!(actionBar.getCustomView() != null && actionBar.getCustomView().getId() == R.id.action_bar_application)) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.gray_color_1c242a));
            }
        }

        private void initFonts(){
            Typeface headlineSemiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface headlineBlackTypeface = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface headlineBookTypeface = FontHelper.getVWHeadlineBook(getActivity());

            mMyMileageTextView.setTypeface(headlineBlackTypeface);
            mMileageAccuracyRemainder.setTypeface(headlineBookTypeface);

            mCurrentMileageTextView.setTypeface(headlineBlackTypeface);
            mCurrentMileageUnitTextView.setTypeface(headlineBookTypeface);

            mSkipButton.setTypeface(headlineSemiboldTypeface);
        }

        private void finishActivity(){
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        }

        /**
         * The result intent has no extras; the caller learns only that the user accepted the shown
         * mileage.
         */
        private void sendResult() {
            Intent result = new Intent();
            getActivity().setResult(RESULT_OK, result);
            finishActivity();
        }

    }

}
