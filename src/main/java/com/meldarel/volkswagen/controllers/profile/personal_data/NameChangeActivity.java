/*
 * Lets the user edit a single name value and hand it back to the screen that opened this one. The
 * fragment reads the current value from the launch intent, shows it in the text field, and wires
 * the action bar, the keyboard and the field's own back key. Accepting through the action bar's
 * right button or the keyboard's Done action goes through handleAcceptButtonClick. That method
 * either shows an error banner on the hosting activity or returns the text under EXTRA_NAME with
 * RESULT_OK and closes the activity with a push-right animation.
 */
package com.meldarel.volkswagen.controllers.profile.personal_data;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.views.EditText;

public class NameChangeActivity extends SingleFragmentActivity {

    /**
     * Used both ways: the caller puts the current name under this key when it starts the activity,
     * and the edited name is returned under the same key in the result intent.
     */
    public final static String EXTRA_NAME = "com.meldarel.volkswagen.controllers.profile.personal_data.name_change_activity.name";

    @Override
    protected Fragment createFragment() {
        return new NameChangeFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that leaving with the system back button plays the same push-right
        // animation as finishActivity.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressLint("ValidFragment")
    public static class NameChangeFragment extends Fragment {

        private String mName;
        private EditText mNameEditText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null when the launching intent carries no such extra; onCreateView then leaves the
            // field empty instead of setting null text.
            mName = getActivity().getIntent().getStringExtra(EXTRA_NAME);
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Passes false because the fragment machinery attaches the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.fragment_name_change, container, Boolean.FALSE);
            mNameEditText = (EditText) rootView.findViewById(R.id.name_edit_text);
            // Finishing here without setResult leaves the caller with a cancelled result, so its
            // stored name stays as it was; returning true reports the back key as handled.
            mNameEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
                @Override
                public boolean onBackButtonPressed() {
                    finishActivity();
                    return true;
                }
            });
            mNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Any edit hides an error banner that is showing, so an empty-name error
                // disappears as soon as the user starts typing again.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((NameChangeActivity) getActivity()).hideErrorBanner();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consumed = false;
                    // Only the Done action submits; for any other action false is returned so the
                    // default editor handling still applies.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        handleAcceptButtonClick();
                        consumed = true;
                    }
                    return consumed;
                }
            });
            if (mName != null) {
                mNameEditText.setText(mName);
            }
            ((NameChangeActivity) getActivity()).initErrorBanner((RelativeLayout) rootView);
            // Runs after initErrorBanner, which needs the inflated root cast to RelativeLayout, so
            // the layout's root must stay a RelativeLayout.
            initFonts();
            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Asks for focus on every resume, including after returning from the background, so
            // the user can type straight away.
            mNameEditText.requestFocus();
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // Builds the custom bar only when none is shown or another layout is shown, so a bar
            // already in place is not rebuilt. The left button leaves without a result, and the
            // right button accepts in the same way as the keyboard's Done action.
            if ((actionBar.getCustomView() == null) || (actionBar.getCustomView().getId() != R.id.action_bar_application)) {
                ((NameChangeActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.name);
                ImageButton leftActionBarImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
                ImageButton rightActionBarImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
                rightActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
                rightActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAcceptButtonClick();
                    }
                });
            }
        }

        private void initFonts() {
            Typeface vwHeadlineBookTypeface = FontHelper.getVWHeadlineBook(getActivity());
            mNameEditText.setTypeface(vwHeadlineBookTypeface);
        }

        private void finishActivity() {
            getActivity().finish();
            // Called after finish so the closing activity plays push-right animations instead of
            // the default transition.
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private void handleAcceptButtonClick() {
            mName = mNameEditText.getText().toString();
            // Only zero-length text is rejected, so whitespace-only text is accepted. For an empty
            // field, the lowercased name label is put into the error format string, and the
            // activity stays open with the banner showing.
            if (mName.isEmpty()) {
                String errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.name).toLowerCase());
                ((NameChangeActivity) getActivity()).showErrorBannerWithMessage(errorMessage);
            } else {
                Intent data = new Intent();
                data.putExtra(EXTRA_NAME, mName);
                // The result intent carries the text exactly as typed, which PersonalDataActivity
                // stores in its cache under the name field.
                getActivity().setResult(RESULT_OK, data);
                finishActivity();
            }
        }
    }
}
