/*
 * Lets the user type a vehicle chassis number and returns it to the caller. The fragment prefills
 * the field from EXTRA_CHASIS and hides the host's error banner on every edit. On accept it
 * validates the text before setting it as an OK result under the same extra. The cancel button,
 * the edit text's back-button listener and the system back press all close the screen without
 * setting a result. Error banners are shown and hidden through methods of the host activity, which
 * receives the fragment's root layout for its banner.
 */
package com.meldarel.volkswagen.controllers.register;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.StringHelper;
import com.meldarel.volkswagen.views.EditText;

/**
 * Activity which lets user enter a chassis number
 */
public class ChasisActivity extends SingleFragmentActivity {

    /**
     * The same key carries the initial chassis in the launching intent and the validated chassis
     * in the result.
     */
    public static final String EXTRA_CHASIS = "com.meldarel.volkswagen.controllers.register.name_activity.name";

    @Override
    protected Fragment createFragment() {
        return new ChasisFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

//------------------------------------------------------------------------------
// ChasisFragment
//------------------------------------------------------------------------------

    @SuppressLint("ValidFragment")
    public static class ChasisFragment extends Fragment {

        /**
         * Initial value from the intent; null when the caller passed none, and the field then
         * starts empty.
         */
        private String mChasis;

        // View references
        private EditText mChasisEditText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mChasis = getActivity().getIntent().getStringExtra(EXTRA_CHASIS);

            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_chasis, container, false);

            // Find views
            mChasisEditText = (EditText) v.findViewById(R.id.name_edit_text);
            // Returning true reports the back press as handled; the screen closes without setting
            // a result.
            mChasisEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
                @Override
                public boolean onBackButtonPressed() {
                    finishActivity();
                    return true;
                }
            });
            mChasisEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Any edit clears a shown validation error, so the banner does not linger
                    // while the user corrects the text.
                    getChasisActivity().hideErrorBanner();
                }

                @Override
                public void afterTextChanged(Editable editable) {}

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            });
            if (mChasis != null) {
                mChasisEditText.setText(mChasis);
            }

            // RelativeLayout for error banner
            RelativeLayout relativeLayout = (RelativeLayout) v;
            // The cast requires the root of fragment_chasis to be a RelativeLayout; it goes to
            // initErrorBanner before any showErrorBannerWithMessage call.
            getChasisActivity().initErrorBanner(relativeLayout);

            // Initialize all fonts
            initFonts();

            // Return the inflated view
            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Puts the cursor in the field each time the screen resumes.
            mChasisEditText.requestFocus();
        }

//------------------------------------------------------------------------------
// Helper Methods
//------------------------------------------------------------------------------

         /*
         * Initializes action bar custom view.
         */
        private void initActionBar() {
            ActionBar toolbar = getActivity().getActionBar();

            if (toolbar.getCustomView() == null ||
                toolbar.getCustomView().getId() != R.id.action_bar_application) {

                // Unlike the birthdate screen, these action bar colours are fixed and are not read
                // from the intent.
                getChasisActivity().initActionBar(R.layout.action_bar_application, R.id.action_bar_application,
                              R.color.blue_color_125dba, R.color.blue_color_0d1e2e, R.string.chasis);

                ImageButton leftActionButton = (ImageButton) getActivity().getActionBar()
                        .getCustomView()
                        .findViewById(R.id.left_action_bar_image_button);
                leftActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_cancel_light));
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
                        handleAcceptButtonClick();
                    }
                });
            }
        }

        /*
         * Initializes all custom fonts.
         */
        private void initFonts() {
            Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

            mChasisEditText.setTypeface(vwHeadlineBook);
        }

        /*
         * Closes the activity with a push-right transition.
         */
        private void finishActivity() {
            getChasisActivity().finish();
            getChasisActivity().overridePendingTransition(R.anim.push_right_in,
                                                          R.anim.push_right_out);
        }

        /*
         * Returns the hosting activity.
         */
        private ChasisActivity getChasisActivity() {
            return (ChasisActivity) getActivity();
        }

        /*
         * Checks if entered data is valid and returns it as the result
         * - chassis is alphanumeric
         * - chassis length is 17
         */
        private void handleAcceptButtonClick() {
            // The checks run in order and stop at the first failure: empty, then characters, then
            // length. Only a zero-length string counts as empty; a string of spaces passes this
            // test and is left to the character check.
            String chasisString = mChasisEditText.getText().toString();

            // Check if chassis is empty
            if (!chasisString.equalsIgnoreCase("")) {

                // Check if chassis is alphanumeric
                if (StringHelper.containsOnlyAlphanumericCharacters(chasisString)) {
                    // Check if chassis is 17 character length
                    if (chasisString.length() == 17) {
                        // Example: a 16-character string that passes the character check gets the
                        // size error; at exactly 17 characters the text is returned.
                        Intent data = new Intent();

                        data.putExtra(EXTRA_CHASIS, chasisString);
                        getChasisActivity().setResult(RESULT_OK, data);
                        finishActivity();
                    }
                    else {
                        getChasisActivity().showErrorBannerWithMessage(getString(R.string.not_valid_chasis_size_error));
                    }
                }
                else {
                    getChasisActivity().showErrorBannerWithMessage(getString(R.string.not_valid_chasis_content_error));
                }
            }
            else {
                // The empty-field message template receives the chassis label in lower case as its
                // argument.
                getChasisActivity().showErrorBannerWithMessage(String.format(getString(R.string.field_cannot_be_empty_error),
                                                          getString(R.string.chasis).toLowerCase()));
            }
        }
    }
}
