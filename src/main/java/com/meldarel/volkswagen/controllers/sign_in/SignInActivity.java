/*
 * Presents a sign-in screen that validates an email and password, sends them to the session
 * singleton, and then opens the main screen, the registration screen or the home screen. The
 * activity hosts one fragment and handles leaving the screen. The nested fragment owns the views,
 * the validation and the login callbacks, and calls back into the activity for the action bar, the
 * error banner and the activity indicator. Credentials passed in through EXTRA_CREDENTIALS fill
 * the fields in onStart. While the indicator runs, the fragment's listener methods lock input and
 * unlock it when the indicator stops.
 */
package com.meldarel.volkswagen.controllers.sign_in;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.home.HomeActivity;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.controllers.register.RegisterActivity;
import com.meldarel.volkswagen.controllers.tips.TipsActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.helpers.StringHelper;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.EditText;

import java.util.Date;
import java.util.HashMap;

public class SignInActivity extends SingleFragmentActivity {
    /**
     * Intent key under which a caller passes a serializable HashMap of credentials; the fragment
     * reads it in onCreate and expects the String entries "user_mail" and "pass".
     */
    public static final String EXTRA_CREDENTIALS = "com.meldarel.volkswagen.controllers.register.sign_in_activity.credentials";

    @Override
    protected Fragment createFragment() {
        // The single fragment hosted by this activity; all of the screen's logic lives there.
        return new SignInFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }

    /**
     * Shared exit path for the back key and the action bar dismiss button: opens HomeActivity with
     * a fade-in and push-down transition, then finishes this activity so it leaves the back stack.
     */
    private void finishActivity() {
        Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        SignInActivity.this.finish();
    }

    /**
     * A static nested class of the activity, reaching its intent and methods through getActivity().
     * The ValidFragment lint check is suppressed.
     */
    @SuppressLint("ValidFragment")
    public static class SignInFragment extends Fragment implements OnActivityIndicatorListener {
        /**
         * Credentials from the launching intent, or null when none were passed; only read in
         * onStart to fill the fields.
         */
        private HashMap<String, Object> mCredentials;

        // Layouts
        private LinearLayout mSignInFieldsLayout;
        private LinearLayout mPreviousRegisterRemainderLayout;
        /**
         * Original top margin of the sign-in fields, captured lazily on the first focus change so
         * the shift can be undone; null until then.
         */
        private Integer mSignInFieldsLayoutParamsTopMargin;

        private LinearLayout mReadAndAcceptedTermsAndConditionsLayout;
        /**
         * Whether the privacy statement is accepted; startSignInProcess refuses to sign in while
         * this is false. The checkbox button toggles it, and onCreateView and onStart set it to
         * true.
         */
        private boolean mHasReadAndAcceptedPrivacyStatement;

        // Text Views
        private TextView mIfYouWereRegisteredTextView;
        private TextView mVWExperienceTextView;
        private TextView mEnterTheSameDataTextView;
        private TextView mReadAndAcceptTextView;
        private TextView mPrivacyStatementTextView;

        // Text Fields
        private EditText mEmailEditText;
        private EditText mPasswordEditText;

        // Buttons
        private Button mSignInButton;
        private Button mForgotPasswordButton;
        private Button mComplaintsAndSuggestions;
        private ImageButton mActionBarDismissButton;
        private ImageButton mReadAndAcceptedPrivacyStatementButton;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Unchecked cast of the optional extra; the result is null when the launching intent
            // carried no credentials.
            mCredentials = (HashMap<String, Object>) getActivity().getIntent().getSerializableExtra(EXTRA_CREDENTIALS);

            // Runs in onCreate rather than onCreateView because it configures the hosting
            // activity's action bar, not the fragment's own view.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_sign_in, parent, false);
            mSignInFieldsLayout = (LinearLayout) v.findViewById(R.id.sign_in_fields_layout);
            mPreviousRegisterRemainderLayout = (LinearLayout) v.findViewById(R.id.previous_register_remainder_layout);
            mIfYouWereRegisteredTextView = (TextView) v.findViewById(R.id.if_you_were_registered_text_view);
            mVWExperienceTextView = (TextView) v.findViewById(R.id.vw_experience_text_view);
            mEnterTheSameDataTextView = (TextView) v.findViewById(R.id.enter_the_same_data_text_view);

            mEmailEditText = (EditText) v.findViewById(R.id.email_edit_text);
            // A focus change on either field hides any visible error banner, so a stale message
            // does not stay up while the user edits.
            mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ((SignInActivity) getActivity()).hideErrorBanner();
                }
            });
            mPasswordEditText = (EditText) v.findViewById(R.id.password_edit_text);
            mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ((SignInActivity) getActivity()).hideErrorBanner();
                }
            });
            // The keyboard Done key on the password field submits the form; returning true only
            // for IME_ACTION_DONE leaves every other action to the default handling.
            mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        clearFocus();
                        startSignInProcess();
                        handled = true;
                    }
                    return handled;
                }
            });

            mSignInButton = (Button) v.findViewById(R.id.sign_in_button);
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation and sign-in run first; the tap is tracked for analytics whether
                    // or not validation passes.
                    startSignInProcess();

                    AnalyticsHelper.getInstance(getActivity()).trackTap("ok", "inicio_sesion");
                }
            });
            mForgotPasswordButton = (Button) v.findViewById(R.id.forgot_password_button);
            mComplaintsAndSuggestions = (Button) v.findViewById(R.id.complaints_and_suggestions);

            mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPasswordRecoveryUrl();
                }
            });
            mComplaintsAndSuggestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TipsActivity.class);
                    // The extras use the privacy policy activity's key names; they pass the legals
                    // URL resource id and mark the screen as not shown modally.
                    intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.menu_legals_url);
                    intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra", false);
                    startActivity(intent);
                }
            });

            mReadAndAcceptTextView = (TextView) v.findViewById(R.id.read_and_accept_text_view);
            mPrivacyStatementTextView = (TextView) v.findViewById(R.id.privacy_statement_text_view);

            mReadAndAcceptedTermsAndConditionsLayout = (LinearLayout) v.findViewById(R.id.read_and_accepted_terms_and_conditions_layout);
            mReadAndAcceptedTermsAndConditionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row around the checkbox opens the privacy statement; only the
                    // checkbox button itself toggles acceptance.
                    startPrivacyPolicyStatementActivity();
                }
            });

            mReadAndAcceptedPrivacyStatementButton = (ImageButton) v.findViewById(R.id.read_and_accepted_terms_and_conditions_button);
            mReadAndAcceptedPrivacyStatementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SignInActivity) getActivity()).hideErrorBanner();
                    // Flips the acceptance flag and swaps the icon to match, so after a tap the
                    // image mirrors mHasReadAndAcceptedPrivacyStatement.
                    if (mHasReadAndAcceptedPrivacyStatement) {
                        mHasReadAndAcceptedPrivacyStatement = false;
                        mReadAndAcceptedPrivacyStatementButton.setImageResource(R.drawable.ic_unchecked);
                    } else {
                        mHasReadAndAcceptedPrivacyStatement = true;
                        mReadAndAcceptedPrivacyStatementButton.setImageResource(R.drawable.ic_checked);
                    }
                }
            });

            // Acceptance starts as true each time the view is created, so sign-in is allowed
            // unless the user unticks the checkbox.
            mHasReadAndAcceptedPrivacyStatement = true;

            ((SignInActivity) getActivity()).initErrorBanner((RelativeLayout) v);

            initFonts();

            AnalyticsHelper.getInstance(getActivity()).trackScreen("inicio_sesion");

            return v;
        }

        @Override
        public void onStart() {
            super.onStart();

            // The fields are filled in onStart, after the view exists, so both fields and the
            // checkbox are available; passed-in credentials also mark the privacy statement as
            // accepted.
            if (mCredentials != null) {
                mEmailEditText.setText((String) mCredentials.get("user_mail"));
                mPasswordEditText.setText((String) mCredentials.get("pass"));
                mReadAndAcceptedPrivacyStatementButton.setImageResource(R.drawable.ic_checked);
                mHasReadAndAcceptedPrivacyStatement = true;
            }
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // The custom action bar is set up only when the bar has no custom view or shows one
            // with another id, so returning to this screen with the bar already in place does not
            // rebuild it. The indicator listener and mActionBarDismissButton are assigned only on
            // this branch, and disableUserInterface and enableUserInterface both use that button.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                ((SignInActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_16bbff, R.color.blue_color_003b56, R.string.sign_in);
                ((SignInActivity) getActivity()).setOnActivityIndicatorListener(this);

                // The left button of the custom bar becomes a dismiss control that leaves through
                // finishActivity, the same path the back key takes.
                mActionBarDismissButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                mActionBarDismissButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_light));
                mActionBarDismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SignInActivity) getActivity()).finishActivity();
                    }
                });
            }
        }

        private void initFonts() {
            // Headings, buttons and the privacy link use the semibold face; body text and the
            // input fields use the book face.
            Typeface vwHeadlineSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

            mIfYouWereRegisteredTextView.setTypeface(vwHeadlineBook);
            mVWExperienceTextView.setTypeface(vwHeadlineSemibold);
            mEnterTheSameDataTextView.setTypeface(vwHeadlineBook);
            mIfYouWereRegisteredTextView.setTypeface(vwHeadlineBook);
            mEmailEditText.setTypeface(vwHeadlineBook);
            mPasswordEditText.setTypeface(vwHeadlineBook);
            mSignInButton.setTypeface(vwHeadlineSemibold);
            mForgotPasswordButton.setTypeface(vwHeadlineSemibold);
            mComplaintsAndSuggestions.setTypeface(vwHeadlineSemibold);
            mReadAndAcceptTextView.setTypeface(vwHeadlineBook);
            mPrivacyStatementTextView.setTypeface(vwHeadlineSemibold);
        }

        /**
         * Destination after a successful sign-in; finishing the activity removes the sign-in
         * screen from the back stack.
         */
        private void startMainActivity() {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
            getActivity().finish();
        }

        /**
         * Hands the entered credentials to registration under the register activity's extra key,
         * then finishes this screen so back does not return to it.
         */
        private void startRegisterActivity(HashMap<String, Object> credentials) {
            Intent intent = new Intent(getActivity(), RegisterActivity.class);
            intent.putExtra("com.meldarel.volkswagen.controllers.register.register_activity.credentials", credentials);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
            getActivity().finish();
        }

        /**
         * Unlike the other navigation helpers this one does not finish, so the user comes back to
         * the sign-in form after reading the statement.
         */
        private void startPrivacyPolicyStatementActivity() {
            Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        /**
         * Checks run in a fixed order: both fields filled, then email format, then privacy
         * acceptance. Only when all three pass is the banner hidden and signIn called; the first
         * failing check decides the single message shown.
         */
        private void startSignInProcess() {
            clearFocus();

            String userMail = mEmailEditText.getText().toString();
            String password = mPasswordEditText.getText().toString();

            if (!userMail.isEmpty() && !password.isEmpty()) {
                if (!StringHelper.isAnEmailAddress(userMail)) {
                    ((SignInActivity) getActivity()).showErrorBannerWithMessage(getString(R.string.not_valid_email_error));
                } else if (!mHasReadAndAcceptedPrivacyStatement) {
                    ((SignInActivity) getActivity()).showErrorBannerWithMessage(getString(R.string.must_accept_the_privacy_notice_warning));
                } else {
                    ((SignInActivity) getActivity()).hideErrorBanner();
                    signIn();
                }
            } else {
                // Reached when at least one field is empty. For example, an empty email with a
                // filled password formats field_cannot_be_empty_error with the lowercased email
                // string, while two empty fields format fields_cannot_be_empty_error with an
                // "email and password" phrase built from three lowercased strings.
                String errorMessage = "";
                if (userMail.isEmpty() && password.isEmpty()) {
                    String fields = String.format("%s %s %s", getString(R.string.email).toLowerCase(), getString(R.string.and).toLowerCase(), getString(R.string.password).toLowerCase());
                    errorMessage = String.format(getString(R.string.fields_cannot_be_empty_error), fields);
                } else if (userMail.isEmpty()) {
                    errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.email).toLowerCase());
                } else if (password.isEmpty()) {
                    errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.password).toLowerCase());
                }
                ((SignInActivity) getActivity()).showErrorBannerWithMessage(errorMessage);
            }
        }

        private void openPasswordRecoveryUrl() {
            // The recovery address is the server base URL resource followed directly by the
            // recovery path resource.
            String urlString = String.format("%s%s", getString(R.string.web_server_url), getString(R.string.password_recovery_url));

            // The browser opens only when the joined string matches the web URL pattern; otherwise
            // the tap does nothing and no error is shown.
            if (urlString != null && Patterns.WEB_URL.matcher(urlString).matches()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                // NEW_TASK is needed because the intent is started from the application context,
                // which is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getApplicationContext().startActivity(intent);
            }
        }

        // Shifts the sign-in fields up while a field is focused and back down afterwards
        private void handleOnFocusChange(boolean hasFocus) {
            // The untouched margin is recorded once, before any shift, and every later comparison
            // is made against it.
            if (mSignInFieldsLayoutParamsTopMargin == null) {
                mSignInFieldsLayoutParamsTopMargin = ((RelativeLayout.LayoutParams) mSignInFieldsLayout.getLayoutParams()).topMargin;
            }

            int preRegisterRemainderLayoutHeight = mPreviousRegisterRemainderLayout.getHeight();

            // The fields stay raised if either the view reporting the change gains focus or the
            // password field still holds focus, so moving from email to password does not drop
            // them back down.
            if (hasFocus || mPasswordEditText.hasFocus()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSignInFieldsLayout.getLayoutParams();
                int newTopMargin = layoutParams.topMargin - preRegisterRemainderLayoutHeight;

                // The margin is lowered only while it still equals the original, so repeated focus
                // events shift it once. With an original margin of 200 and a
                // mPreviousRegisterRemainderLayout height of 80, the first focus sets 120; a
                // second focus computes 40, which differs from 120, so nothing changes.
                if (newTopMargin == mSignInFieldsLayoutParamsTopMargin - preRegisterRemainderLayoutHeight) {
                    layoutParams.topMargin = newTopMargin;
                    mSignInFieldsLayout.setLayoutParams(layoutParams);
                }
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSignInFieldsLayout.getLayoutParams();
                int newTopMargin = layoutParams.topMargin + preRegisterRemainderLayoutHeight;

                // The margin is restored only if adding the height lands exactly on the original,
                // so an unshifted layout is never pushed further down: from 120 it returns to 200,
                // but at 200 the computed 280 is rejected.
                if (newTopMargin == mSignInFieldsLayoutParamsTopMargin) {
                    layoutParams.topMargin = newTopMargin;
                    mSignInFieldsLayout.setLayoutParams(layoutParams);
                }
            }
        }

        /**
         * Runs while the activity indicator animates; the text fields are made unfocusable on
         * touch rather than disabled, and the dismiss button is blocked so the user cannot leave
         * while a request is pending.
         */
        private void disableUserInterface() {
            mSignInButton.setEnabled(false);
            mEmailEditText.setFocusableInTouchMode(false);
            mPasswordEditText.setFocusableInTouchMode(false);
            mForgotPasswordButton.setEnabled(false);
            mActionBarDismissButton.setEnabled(false);
        }

        private void enableUserInterface() {
            mSignInButton.setEnabled(true);
            mEmailEditText.setFocusableInTouchMode(true);
            mPasswordEditText.setFocusableInTouchMode(true);
            mForgotPasswordButton.setEnabled(true);
            mActionBarDismissButton.setEnabled(true);
        }

        /**
         * Hides the soft keyboard only for whichever field currently has focus, using that field's
         * window token.
         */
        private void clearFocus() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (mEmailEditText.hasFocus()) {
                mEmailEditText.clearFocus();
                imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
            }

            if (mPasswordEditText.hasFocus()) {
                mPasswordEditText.clearFocus();
                imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
            }
        }

        /**
         * The login listener is registered on the shared session before the indicator is shown and
         * the request is sent, so the callback is in place when the result arrives. The activity
         * is captured once, and the delayed runnables below use that reference directly.
         */
        public void signIn() {
            final SignInActivity activity = (SignInActivity) getActivity();
            final Session session = Session.getInstance(getActivity());
            session.setOnLoginRequestListener(new Session.OnLoginRequestListener() {
                @Override
                public void onLoginRequestSuccess() {
                    Session session = Session.getInstance(getActivity());
                    User user = session.getUser();

                    // A user counts as fully set up only when the owned vehicle and its model
                    // name, version name and year model are all present; otherwise registration
                    // opens so the profile can be completed.
                    if (user.getOwnedVehicle() != null && user.getOwnedVehicle().getModelName() != null && user.getOwnedVehicle().getVersionName() != null && user.getOwnedVehicle().getYearModel() != null) {
                        // Records this login time and sets the bank and catalog view flags to true
                        // before leaving for the main screen.
                        SharedPreferencesHelper.getInstance(getActivity()).setLastLoginDate(new Date());
                        SharedPreferencesHelper.getInstance(getActivity()).setShouldDisplayBankView(true);
                        SharedPreferencesHelper.getInstance(getActivity()).setShouldDisplayCatalogView(true);

                        // Clears the session's model highlights listener before this screen is
                        // finished.
                        session.setOnModelHightlightsRequestListener(null);

                        activity.hideActivityIndicator();
                        startMainActivity();
                    } else {
                        // Credentials are rebuilt from the current field text with the same keys
                        // signIn sends, so registration receives exactly what the user typed.
                        String userMail = mEmailEditText.getText().toString();
                        String password = mPasswordEditText.getText().toString();

                        HashMap<String, Object> credentials = new HashMap<String, Object>();
                        credentials.put("user_mail", userMail);
                        credentials.put("pass", password);

                        // new Handler() binds to the looper of the thread running this callback;
                        // the indicator is hidden three seconds later on the captured activity,
                        // after startRegisterActivity has already been called.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Activity Indicator
                                activity.hideActivityIndicator();
                            }
                        }, 3000);

                        startRegisterActivity(credentials);
                    }
                }

                @Override
                public void onLoginRequestFail(final Exception e) {
                    // After a one-second delay the indicator is hidden and the exception's
                    // localized message appears in the error banner.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            activity.hideActivityIndicator();
                            activity.showErrorBannerWithMessage(e.getLocalizedMessage());
                        }
                    }, 1000);
                }
            });

            activity.showActivityIndicator();

            String userMail = mEmailEditText.getText().toString();
            String password = mPasswordEditText.getText().toString();

            // The map sent to the session uses the keys "user_mail" and "pass", the same keys
            // onStart reads from the EXTRA_CREDENTIALS map.
            HashMap<String, Object> credentials = new HashMap<String, Object>();
            credentials.put("user_mail", userMail);
            credentials.put("pass", password);

            session.signInWithCredentials(credentials);
        }

        /**
         * Listener callbacks from the activity indicator: input is locked while it animates, and
         * enableUserInterface reverses each of those changes when it stops.
         */
        @Override
        public void onActivityIndicatorStartAnimating() {
            disableUserInterface();
        }

        @Override
        public void onActivityIndicatorStopAnimating() {
            enableUserInterface();
        }
    }
}
