/*
 * Collects a first name for registration and returns it to the launching activity as a result.
 * NameActivity hosts NameFragment. The fragment takes any earlier name from EXTRA_NAME in the
 * launching intent to prefill its field. It builds the action bar's cancel and accept buttons in
 * onCreate and hooks the field up in onCreateView. Accept returns any text that is not empty with
 * RESULT_OK; empty input shows the activity's error banner, and every way out slides the screen
 * off to the right.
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
import com.meldarel.volkswagen.views.EditText;

public class NameActivity extends SingleFragmentActivity {

    /**
     * The caller may put a current name under this key to prefill the field; the accepted name
     * returns under the same key.
     */
    public static final String EXTRA_NAME = "com.meldarel.volkswagen.controllers.register.name_activity.name";

    @Override
    protected Fragment createFragment() {

        return new NameFragment();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Called after super.onBackPressed so the back key closes the screen with the push-right
        // animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * This is a public static nested fragment, so it reaches the activity's getIntent, action bar
     * and error banner helpers through getActivity.
     */
    @SuppressLint("ValidFragment")
    public static class NameFragment extends Fragment {

        // Views
        private EditText mNameEditText;

        // Variables
        private String mName;

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Left null if the launching intent carries no name, in which case onCreateView skips
            // the prefill.
            mName = getActivity().getIntent().getStringExtra(EXTRA_NAME);

            // Only the activity's action bar is involved here, so setting it up in onCreate does
            // not depend on the fragment's view.
            initActionBar();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_name, container, false);

            mNameEditText = (EditText) view.findViewById(R.id.name_edit_text);
            // Closing from the field's back key goes through finishActivity, so no result is set.
            mNameEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {

                @Override
                public boolean onBackButtonPressed() {

                    finishActivity();
                    return true;
                }
            });
            mNameEditText.addTextChangedListener(new TextWatcher() {

                // Hides the activity's error banner on each text change, so the empty-field
                // message goes away once the user types.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    ((NameActivity) getActivity()).hideErrorBanner();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });

            // A null extra leaves the field empty instead of writing null into it.
            if (mName != null) {

                mNameEditText.setText(mName);
            }

            ((NameActivity) getActivity()).initErrorBanner((RelativeLayout) view);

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

            // Requested on every resume, so the field takes focus again after the screen comes
            // back.
            mNameEditText.requestFocus();
        }

        // Init methods

        private void initActionBar() {

            ActionBar actionBar = getActivity().getActionBar();
            // Only a missing custom view, or one whose id is not action_bar_application, triggers
            // the setup; an already-prepared bar keeps its buttons and listeners.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {

                ((NameActivity) getActivity()).initActionBar(
                        R.layout.action_bar_application,
                        R.id.action_bar_application,
                        R.color.blue_color_125dba,
                        R.color.blue_color_0d1e2e,
                        R.string.name);

                final ImageButton leftButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_cancel_light));
                leftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Cancel finishes without a result, so the caller gets RESULT_CANCELED and
                        // no data.
                        finishActivity();
                    }
                });

                final ImageButton rightButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
                rightButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        handleAcceptButtonClick();
                    }
                });
            }
        }

        private void initFonts() {

            Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

            mNameEditText.setTypeface(vwHeadlineBook);
        }

        // Custom methods

        private void finishActivity() {

            // The transition override must follow finish right away to replace the default exit
            // animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private void handleAcceptButtonClick() {

            String name = mNameEditText.getText().toString();
            // Only an exactly empty string is rejected; whitespace-only input counts as a name and
            // is returned untrimmed.
            if (!name.equalsIgnoreCase("")) {

                Intent intent = new Intent();
                intent.putExtra(EXTRA_NAME, name);
                // Set before finishing so the name reaches the caller with the activity's result.
                getActivity().setResult(RESULT_OK, intent);

                finishActivity();
            } else {

                ((NameActivity) getActivity()).showErrorBannerWithMessage(String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.name).toLowerCase()));
            }
        }
    }
}
