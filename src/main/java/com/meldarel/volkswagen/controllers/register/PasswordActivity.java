/*
 * Collects a password for registration and returns it to the launching activity, requiring at
 * least 8 characters. PasswordFragment builds the action bar itself and runs its own error banner
 * from fragment_password instead of using the activity's helpers. showErrorBannerWithMessage
 * slides the banner down; hideErrorBanner slides it back up, with mIsErrorBannerHiding and the
 * banner's visibility keeping hide animations from piling up. Accept checks for empty input first,
 * then length, and only then sets RESULT_OK with the text under EXTRA_PASSWORD. Unlike the other
 * register screens, nothing is read from the launching intent, so the field always starts empty.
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
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.views.EditText;

public class PasswordActivity extends SingleFragmentActivity {

    /**
     * Used only for the result intent; the fragment never reads a value back from the launching
     * intent.
     */
    public static final String EXTRA_PASSWORD = "com.meldarel.volkswagen.controllers.register.password_activity.password";

    @Override
    protected Fragment createFragment() {

        return new PasswordFragment();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Applies the same push-right exit used when the fragment finishes the activity itself.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressLint("ValidFragment")
    public static class PasswordFragment extends Fragment {

        // Views
        private RelativeLayout mErrorBannerLayout;
        /**
         * These banner views come from this fragment's own layout, so they must be found in
         * onCreateView before any show or hide call uses them.
         */
        private TextView mErrorBannerTextView;
        private EditText mPasswordEditText;

        // Variables
        private boolean mIsErrorBannerHiding;

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Touches only the action bar, so it can run before the view is inflated.
            initActionBar();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_password, container, false);

            mErrorBannerLayout = (RelativeLayout) view.findViewById(R.id.error_banner_layout);
            mErrorBannerTextView = (TextView) view.findViewById(R.id.error_banner_text_view);

            mPasswordEditText = (EditText) view.findViewById(R.id.password_edit_text);
            // Back pressed in the field finishes without a result, the same as cancel.
            mPasswordEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {

                @Override
                public boolean onBackButtonPressed() {

                    finishActivity();
                    return true;
                }
            });
            mPasswordEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Called on every keystroke; hideErrorBanner ignores the call while a hide is
                    // running or when the banner is not visible.
                    hideErrorBanner();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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

            mPasswordEditText.requestFocus();
        }

        // Init methods

        private void initActionBar() {

            final ActionBar actionBar = getActivity().getActionBar();
            // Skips the whole setup when the bar already shows a custom view with id
            // action_bar_application, so buttons are not rebound.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {

                // Shows only the custom view, inflates action_bar_application and paints its
                // background with blue_color_125dba.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                // Setting this id is what makes the guard above skip the setup the next time.
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getActivity().getResources().getDrawable(R.color.blue_color_125dba));

                // The title is styled here with the semibold font, the dark blue color and the
                // password label.
                final TextView actionBarTextTitle = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                actionBarTextTitle.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                actionBarTextTitle.setTextColor(getActivity().getResources().getColor(R.color.blue_color_0d1e2e));
                actionBarTextTitle.setText(R.string.password);

                final ImageButton leftButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_cancel_light));
                leftButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        finishActivity();
                    }
                });

                final ImageButton rightButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
                rightButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Accept runs the two validation steps before any result is set.
                        handleAcceptButtonClick();
                    }
                });
            }
        }

        private void initFonts() {

            Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());
            Typeface vwHeadlineSemibold = FontHelper.getVWHeadlineSemibold(getActivity());

            mPasswordEditText.setTypeface(vwHeadlineBook);

            // Book weight goes on the input and semibold on the banner message.
            mErrorBannerTextView.setTypeface(vwHeadlineSemibold);
        }

        // Custom methods

        private void finishActivity() {

            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private void handleAcceptButtonClick() {

            String password = mPasswordEditText.getText().toString();
            // Empty is tested before length so a blank field gets the empty-field message rather
            // than the length message.
            if (password.isEmpty()) {

                showErrorBannerWithMessage(String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.password).toLowerCase()));
            } else if (password.length() < 8) {

                // The literal 8 here is the format argument for the message and must match the
                // limit in the test above. Example: "abcd123" (7 chars) is rejected, "abcd1234" (8
                // chars) is accepted.
                showErrorBannerWithMessage(String.format(getString(R.string.password_did_not_met_length_requirement_error), 8));
            } else {

                Intent intent = new Intent();
                // Reads the field again rather than reusing password; nothing runs between the two
                // reads, so they hold the same text.
                intent.putExtra(EXTRA_PASSWORD, mPasswordEditText.getText().toString());
                getActivity().setResult(RESULT_OK, intent);

                finishActivity();
            }
        }

        private void showErrorBannerWithMessage(String message) {

            // The animation is built on each call so it uses the banner's current height.
            final Animation animation = showErrorBannerLayoutAnimation();

            mErrorBannerTextView.setText(message);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // The banner becomes visible and the hiding flag is cleared when the slide
                    // starts, so the next keystroke can start a hide.
                    mErrorBannerLayout.setVisibility(View.VISIBLE);
                    mIsErrorBannerHiding = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Calling this while the banner is already shown replaces the running animation and
            // slides it in again from above.
            mErrorBannerLayout.startAnimation(animation);
        }

        private void hideErrorBanner() {

            // A fresh hide animation is built on each call, even when the guard below ends up not
            // starting it.
            final Animation animation = hideErrorBannerLayoutAnimation();

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // Set when the slide-up starts; it is cleared only by the next show.
                    mIsErrorBannerHiding = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // INVISIBLE keeps the banner in the layout, so it keeps its measured height
                    // for the next show.
                    mErrorBannerLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Only one hide runs at a time. Example: after an error, the first key pressed sets
            // the flag and starts the slide-up; a second key during the 500 ms is skipped by the
            // flag, and later keys are skipped because the banner is INVISIBLE.
            if (!mIsErrorBannerHiding && mErrorBannerLayout.getVisibility() == View.VISIBLE) {

                mErrorBannerLayout.startAnimation(animation);
            }
        }

        private Animation showErrorBannerLayoutAnimation() {

            final int height = mErrorBannerLayout.getHeight();
            // Moves from one banner height above its resting place down to 0; if the banner has
            // not been laid out yet its height is 0 and the slide covers no distance.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -height, 0);
            animation.setInterpolator(new BounceInterpolator());
            // Runs for 500 ms with a bounce at the end; fillAfter keeps the banner at its final
            // offset once the animation is over.
            animation.setDuration(500);
            animation.setFillAfter(true);

            return animation;
        }

        private Animation hideErrorBannerLayoutAnimation() {

            final int height = mErrorBannerLayout.getHeight();
            // The reverse of the show: from its resting place up by its own height, at a constant
            // speed.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -height);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(500);
            // fillAfter holds the banner at -height after the slide, until onAnimationEnd hides
            // it.
            animation.setFillAfter(true);

            return animation;
        }
    }
}
