/*
 * Lets the user edit one text value handed in through EXTRA_OUTSIDE_NUMBER and returns the
 * accepted text to the caller as RESULT_OK under the same key. The activity only supplies the
 * fragment and the slide-out animation on back. The fragment reads the value and sets up the
 * action bar in onCreate, wires and fills the edit text in onCreateView, and focuses it in
 * onResume; calls into the activity go through getOutsideNumberActivity. Accepting from the check
 * button or the keyboard's done action shows an error banner for an empty value and otherwise sets
 * the result and finishes. The back arrow and the edit text's back listener finish without a
 * result.
 */
package com.meldarel.volkswagen.controllers.profile.contact_data;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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

public class OutsideNumberActivity extends SingleFragmentActivity {

    /**
     * Used both to read the value passed in and to return the edited value in the result intent.
     */
    public static final String EXTRA_OUTSIDE_NUMBER = "com.meldarel.volkswagen.controllers.profile.contact_data.outside_number_activity.outside_number";

    public OutsideNumberActivity() {
    }

    @Override
    protected Fragment createFragment() {
        return new OutsideNumberFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed so the screen slides out to the
        // right, matching finishActivity.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Static nested fragment. It uses the intent and result of the enclosing activity
     * through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class OutsideNumberFragment extends Fragment {

        private EditText mOutsideNumberEditText;
        private String mOutsideNumber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null when the caller passed nothing; the field then keeps whatever the layout gives
            // it.
            mOutsideNumber = getActivity().getIntent().getStringExtra(EXTRA_OUTSIDE_NUMBER);
            // The action bar belongs to the activity, so it is built in onCreate before the
            // fragment's view exists.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The root of this layout is cast to RelativeLayout when the error banner is set up,
            // so the layout must keep a RelativeLayout root.
            View v = inflater.inflate(R.layout.fragment_outside_number, container, false);

            mOutsideNumberEditText = (EditText) v.findViewById(R.id.outside_number_edit_text);
            // A back press reported by the custom EditText closes the screen like the back arrow,
            // leaving no result set.
            mOutsideNumberEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
                @Override
                public boolean onBackButtonPressed() {
                    finishActivity();
                    return true;
                }
            });
            mOutsideNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Hides the error banner on every edit, so a message about an empty field goes
                    // away once the user types.
                    getOutsideNumberActivity().hideErrorBanner();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            mOutsideNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only the done action accepts; other actions return false and fall through to
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        handleAcceptButtonClick();
                        return true;
                    }
                    return false;
                }
            });
            if (mOutsideNumber != null) {
                mOutsideNumberEditText.setText(mOutsideNumber);
            }

            // The banner is placed in this fragment's root view, which is why the cast to
            // RelativeLayout is needed.
            getOutsideNumberActivity().initErrorBanner((RelativeLayout) v);
            initFonts();

            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Requested on each resume so the field is ready to type into whenever the screen
            // returns.
            mOutsideNumberEditText.requestFocus();
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // Skipped entirely when this custom action bar layout is already installed, so its
            // buttons are wired only when the layout is installed here.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                int actionBarBackgroundColorId = R.color.blue_color_1587e7;
                int actionBarTextColorId = R.color.blue_color_002b50;
                int titleStringId = R.string.outside_number;
                getOutsideNumberActivity().initActionBar(R.layout.action_bar_application, R.id.action_bar_application, actionBarBackgroundColorId, actionBarTextColorId, titleStringId);

                // Looked up only after the activity's initActionBar call has installed the custom
                // view that holds these buttons.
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
            Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());
            mOutsideNumberEditText.setTypeface(vwHeadlineBook);
        }

        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        /**
         * Every call that needs the activity's banner or action bar helpers goes through this
         * cast, so the fragment must only be hosted by OutsideNumberActivity.
         */
        private OutsideNumberActivity getOutsideNumberActivity() {
            return (OutsideNumberActivity) getActivity();
        }

        private void handleAcceptButtonClick() {
            // The text field is the source of truth at accept time, replacing the value read from
            // the intent.
            mOutsideNumber = mOutsideNumberEditText.getText().toString();
            if (mOutsideNumber.isEmpty()) {
                // The field title is lowercased and inserted into the shared error format, so the
                // message names this field.
                String message = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.outside_number).toLowerCase());
                getOutsideNumberActivity().showErrorBannerWithMessage(message);
            } else {
                Intent data = new Intent();
                data.putExtra(EXTRA_OUTSIDE_NUMBER, mOutsideNumber);
                // The result is set before finishActivity; once the activity has finished, a new
                // result no longer reaches the caller.
                getActivity().setResult(Activity.RESULT_OK, data);

                finishActivity();
            }
        }
    }
}
