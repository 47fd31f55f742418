/*
 * Confirms account deletion by asking for the password and sending it through the shared Session.
 * Pressing the keyboard's Done key or the delete button closes the keyboard and runs
 * startDeleteAccountProcess, which rejects an empty password and otherwise calls
 * requestChassisData. That method registers a deletion listener on the Session, shows the host's
 * activity indicator and sends the request. A host that is a SingleFragmentActivity reports
 * indicator start and stop back through onActivityIndicatorStartAnimating and
 * onActivityIndicatorStopAnimating, which lock and unlock the controls. While the password field
 * has focus, the content is shifted up.
 */
package com.meldarel.volkswagen.controllers.profile.settings;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.EditText;

/**
 * Fragment from the Delete Account Activity, shows the delete account view.
 */
public class DeleteAccountFragment extends Fragment implements SingleFragmentActivity.OnActivityIndicatorListener {

    // Layouts
    private LinearLayout mContentLayout;

    // Buttons
    private ImageButton mActionBarBackButton;
    /**
     * Stays enabled unless the activity indicator starts, which disables it.
     */
    private Button mDeleteAccountButton;

    // Labels
    private TextView mAccountDeletionAdviceTextView;
    /**
     * Gets the same typeface as the other controls in initFonts.
     */
    private TextView mFieldsToBeDeletedTextView;

    // EditTexts
    private EditText mPasswordEditText;

    //---------------------------------------------------------------------------------------------
    // region: Activity life cycle methods.
    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before any view exists, so it works only on the host activity's action
        // bar.
        initActionBar();
    }

    // endregion.
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // region: Initialization methods.
    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_delete_account, container, false);

        // Initialize layouts.
        mContentLayout = (LinearLayout) v.findViewById(R.id.content_layout);

        // Initialize TextViews.
        mAccountDeletionAdviceTextView = (TextView) v.findViewById(R.id.account_deletion_advice_text_view);
        mFieldsToBeDeletedTextView = (TextView) v.findViewById(R.id.info_to_be_deleted_text_view);

        // Initialize EditTexts.
        mPasswordEditText = (EditText) v.findViewById(R.id.password_edit_text);
        // Done on the soft keyboard acts like a tap on the delete button.
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only IME_ACTION_DONE is consumed; any other action returns false, so the system
                // applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Clear focus from password edit text.
                    clearFocus();

                    // Start with the validation process.
                    startDeleteAccountProcess();
                    handled = true;
                }
                return handled;
            }
        });
        // Each focus gain or loss moves the content margin and may hide the error banner.
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                handleOnFocusChange(hasFocus);
            }
        });

        // Initialize Buttons.
        mDeleteAccountButton = (Button) v.findViewById(R.id.delete_account_button);
        // Focus is cleared before validation, so the keyboard is gone before an error banner or
        // the indicator appears.
        mDeleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear focus from edit texts.
                clearFocus();

                // Start up delete account process.
                startDeleteAccountProcess();
            }
        });

        // Initialize error banner.
        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) getActivity()).initErrorBanner((RelativeLayout) v);
        }

        // Called last because initFonts dereferences every view looked up above.
        initFonts();

        return v;
    }

    /**
     * Builds the custom action bar only if the current custom view is absent or is not the
     * application bar. If the application bar is already in place, nothing here runs: the back
     * button field is not assigned and this fragment is not registered for indicator events.
     */
    private void initActionBar() {
        // Initialize action bar.
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
            if (getActivity() instanceof SingleFragmentActivity) {
                SingleFragmentActivity singleFragmentActivity = (SingleFragmentActivity) getActivity();
                singleFragmentActivity.initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.settings);
                // Registering makes indicator start and stop events lock and unlock this screen's
                // controls.
                singleFragmentActivity.setOnActivityIndicatorListener(this);
            }

            // Read back from the action bar after initActionBar, so it finds the custom view just
            // installed.
            mActionBarBackButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
            mActionBarBackButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
            mActionBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }
    }

    /**
     * One typeface is applied to the advice text, the field list, the password field and the
     * button.
     */
    private void initFonts() {
        Typeface typeface = FontHelper.getVWHeadlineBook(getActivity());

        mAccountDeletionAdviceTextView.setTypeface(typeface);
        mFieldsToBeDeletedTextView.setTypeface(typeface);
        mPasswordEditText.setTypeface(typeface);
        mDeleteAccountButton.setTypeface(typeface);
    }

    // endregion.
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // region: Private utility methods.
    //---------------------------------------------------------------------------------------------
    private void disableUserInterface() {
        // Turning off focus in touch mode stops taps from reopening the password field while a
        // request is running.
        mActionBarBackButton.setEnabled(false);
        mPasswordEditText.setFocusableInTouchMode(false);
        mDeleteAccountButton.setEnabled(false);
    }

    /**
     * Undoes each change made by disableUserInterface, in the same three controls.
     */
    private void enableUserInterface() {
        mActionBarBackButton.setEnabled(true);
        mPasswordEditText.setFocusableInTouchMode(true);
        mDeleteAccountButton.setEnabled(true);
    }

    /**
     * Clears the focus from edit texts and makes the keyboard dissapear.
     */
    private void clearFocus() {
        // Only the password field can take focus here, so it is the only one checked.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Clear focus from edit texts if needed.

        if (mPasswordEditText.hasFocus()) {
            mPasswordEditText.clearFocus();
            // The keyboard is hidden through the field's window token; without this it would stay
            // open after focus is lost.
            imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
        }
    }

    /**
     * Finishes current activity and plays activity transition.
     */
    private void finishActivity() {
        // The transition override comes right after finish so the closing screen slides out to the
        // right.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Handles edit text focus gain and loss by setting the appropriate top offset.
     *
     * @param hasFocus Edit text focus has been gained.
     */
    private void handleOnFocusChange(boolean hasFocus) {
        // On focus gain the margin becomes -35 dp, converted to pixels by DensityHelper. On focus
        // loss it goes back to 0. The cast requires the content layout's parent to be a
        // RelativeLayout.
        if (hasFocus) {
            // Hide error banner if it is being shown.
            if (getActivity() instanceof SingleFragmentActivity) {
                ((SingleFragmentActivity) getActivity()).hideErrorBanner();
            }

            // Set top margin in order to avoid overlaps.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
            // A negative top margin pulls the content upward so the field is not covered.
            params.topMargin = DensityHelper.dpToPx(getActivity(), -35);
            mContentLayout.setLayoutParams(params);
        } else {
            // Set content top margin to 0.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
            // Restores the resting position once the field loses focus.
            params.topMargin = 0;
            mContentLayout.setLayoutParams(params);
        }
    }

    // endregion.
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // region: Delete account process.
    //---------------------------------------------------------------------------------------------
    private void startDeleteAccountProcess() {
        // The text is read when the process starts, so edits made after submission are not sent.
        String password = mPasswordEditText.getText().toString();

        // Only a zero-length password is rejected; for example, "   " passes this check and is
        // sent.
        if (password.isEmpty()) {
            // The label is lowercased before being put into the format string, e.g. "Password"
            // becomes "password".
            String errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.password).toLowerCase());

            if (getActivity() instanceof SingleFragmentActivity) {
                ((SingleFragmentActivity) getActivity()).showErrorBannerWithMessage(errorMessage);
            }
        } else {
            // Hide error banner if needed.
            ((SingleFragmentActivity) getActivity()).hideErrorBanner();

            // Start account deletion process.
            requestChassisData(password);
        }
    }

    /**
     * The listener is set on the shared Session before the request goes out, and it replaces
     * whatever listener was set before.
     */
    private void requestChassisData(String password) {
        final Session session = Session.getInstance(getActivity());
        session.setOnAccountDeletionRequestListener(new Session.OnAccountDeletionRequestListener() {
            @Override
            public void onAccountDeletionRequestSuccess() {
                // On success this fragment only asks the Session to sign out; it does not hide the
                // indicator or close this screen.
                session.signOut();
            }

            @Override
            public void onAccountDeletionRequestFail(final Exception error) {
                // On failure, the indicator is hidden and the error's localized message is shown
                // one second later, posted on a Handler for the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the delayed task runs, getActivity() may return null;
                        // instanceof is then false, so nothing is shown.
                        if (getActivity() instanceof SingleFragmentActivity) {
                            SingleFragmentActivity singleFragmentActivity = (SingleFragmentActivity) getActivity();
                            singleFragmentActivity.hideActivityIndicator();
                            singleFragmentActivity.showErrorBannerWithMessage(error.getLocalizedMessage());
                        }
                    }
                }, 1000);
            }
        });

        // The indicator is shown before the request, so its start event locks the controls while
        // the request is pending.
        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) getActivity()).showActivityIndicator();
        }

        session.requestAccountDeletion(password);
    }

    // endregion.
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // region: SingleFragmentActivity.OnActivityIndicatorListener.
    //---------------------------------------------------------------------------------------------
    @Override
    public void onActivityIndicatorStartAnimating() {
        // Called by the host activity when its indicator starts.
        disableUserInterface();
    }

    @Override
    public void onActivityIndicatorStopAnimating() {
        // Called by the host activity when its indicator stops, for example after
        // hideActivityIndicator on failure.
        enableUserInterface();
    }

    // endregion.
    //---------------------------------------------------------------------------------------------
}
