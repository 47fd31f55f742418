/*
 * Lets the user edit one text value handed in through EXTRA_INSIDE_NUMBER and hands the accepted
 * text back to the caller as the activity result under the same key. The activity only supplies
 * the fragment and the slide-out animation on back. The fragment reads the starting value in
 * onCreate, builds the custom action bar there, fills and wires the edit text in onCreateView, and
 * focuses it in onResume. Accepting, through the action bar check button or the keyboard's done
 * action, shows an error banner for an empty value; otherwise it sets RESULT_OK and finishes.
 * Leaving through the back arrow or the edit text's back listener finishes without setting a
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

public class InsideNumberActivity extends SingleFragmentActivity {

    /**
     * One key serves both directions: the caller puts the current value under it, and
     * handleAcceptButtonClick puts the edited value under it in the result intent.
     */
    public static final String EXTRA_INSIDE_NUMBER = "com.meldarel.volkswagen.controllers.profile.contact_data.inside_number_activity.inside_number";

    public InsideNumberActivity() {
    }

    @Override
    protected Fragment createFragment() {
        return new InsideNumberFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The push-right pair is applied after super.onBackPressed so the closing screen slides
        // out; finishActivity uses the same pair, so every way out looks alike.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Static nested fragment. It reads the intent and sets the result of the enclosing
     * activity through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class InsideNumberFragment extends Fragment {

        private EditText mInsideNumberEditText;
        private String mInsideNumber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null when the caller passed no value; onCreateView then leaves the field as the
            // layout defines it.
            mInsideNumber = getActivity().getIntent().getStringExtra(EXTRA_INSIDE_NUMBER);
            // The action bar is set up here, before any view exists, because it belongs to the
            // activity and not to the fragment's layout.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The root of this layout is later cast to RelativeLayout for the error banner, so the
            // layout's root must stay a RelativeLayout or that cast throws.
            View v = inflater.inflate(R.layout.fragment_inside_number, container, false);

            mInsideNumberEditText = (EditText) v.findViewById(R.id.inside_number_edit_text);
            // A back press reported by the custom EditText closes the screen the same way as the
            // action bar arrow, so no result is set.
            mInsideNumberEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
                @Override
                public boolean onBackButtonPressed() {
                    finishActivity();
                    return true;
                }
            });
            mInsideNumberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    ((InsideNumberActivity) getActivity()).hideErrorBanner();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            mInsideNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only the done action accepts; any other action returns false and is left to
                    // the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        handleAcceptButtonClick();
                        return true;
                    }
                    return false;
                }
            });
            if (mInsideNumber != null) {
                mInsideNumberEditText.setText(mInsideNumber);
            }

            ((InsideNumberActivity) getActivity()).initErrorBanner((RelativeLayout) v);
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
            // Focus is requested on every resume, so the field is ready for typing each time the
            // screen comes back.
            mInsideNumberEditText.requestFocus();
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // The bar is set up only when it has no custom view or one with another id; if this
            // layout is already installed, the whole block, including the button listeners, is
            // skipped.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                int actionBarBackgroundColorId = R.color.blue_color_1587e7;
                int actionBarTextColorId = R.color.blue_color_002b50;
                int titleStringId = R.string.inner_number;
                ((InsideNumberActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, actionBarBackgroundColorId, actionBarTextColorId, titleStringId);

                // The buttons are looked up only after initActionBar on the activity, because they
                // live inside the custom view that call installs.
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
            mInsideNumberEditText.setTypeface(vwHeadlineBook);
        }

        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private void handleAcceptButtonClick() {
            // The text is read fresh on each accept, so the field wins over whatever value arrived
            // in the intent.
            mInsideNumber = mInsideNumberEditText.getText().toString();
            if (mInsideNumber.isEmpty()) {
                // The field's title is lowercased and placed into the error format string, so one
                // format serves every required field.
                String message = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.inner_number).toLowerCase());
                ((InsideNumberActivity) getActivity()).showErrorBannerWithMessage(message);
            } else {
                Intent data = new Intent();
                data.putExtra(EXTRA_INSIDE_NUMBER, mInsideNumber);
                // The result is set before finishActivity, because a result set after finish()
                // would not reach the caller.
                getActivity().setResult(Activity.RESULT_OK, data);

                finishActivity();
            }
        }
    }
}
