/*
 * Lets a user enter a 17-character vehicle chassis number, looks it up through the shared Session,
 * and opens the vehicle owner screen when the lookup succeeds. The activity hosts a single
 * RegisterVehicleChassisFragment, and the fragment drives the activity's action bar, error banner
 * and activity indicator through getActivity(). Two paths start the request: the accept button,
 * which the text watcher enables only at exactly 17 characters, and the keyboard's done action.
 * Both clear focus and hide the error banner first. While the indicator animates, the fragment
 * locks its back button, accept button and input field, and unlocks them when the indicator stops.
 */
package com.meldarel.volkswagen.controllers.bank.chassis;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

public class RegisterVehicleChassisActivity extends SingleFragmentActivity {

    /**
     * The exact chassis number length. Both the text watcher and the done action compare against
     * it, so entries of any other length never start a request from those paths.
     */
    private static int kChassisIdentifierLength = 17;

    @Override
    protected Fragment createFragment() {
        return new RegisterVehicleChassisFragment();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the default back handling so leaving uses the push-right animation, the
        // same one the fragment's back button uses.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * The fragment is a static nested class that calls the activity's getActionBar,
     * initActionBar, getSystemService and activity indicator methods through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class RegisterVehicleChassisFragment extends Fragment implements SingleFragmentActivity.OnActivityIndicatorListener {

        private LinearLayout mContentLayout;
        private ImageButton mActionBarBackButton;
        private ImageButton mActionBarAcceptButton;
        private TextView mChassisNumberTitleTextView;
        private TextView mEnterYourChassisNumberTextView;
        private TextView mChassisNumberTextView;
        private EditText mChassisNumberEditText;
        private TextView mChassisNumberHintTextView;
        private TextView mEnterYourBirthDateTextView;
        private EditText mBirthDateEditText;
        private TextView mBirthDateFormatTextView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must run before onCreateView, because this is where the action bar buttons are
            // assigned that onCreateView's setAcceptButtonEnabledState(false) then uses.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The inflated root is later cast to RelativeLayout for the activity's error banner,
            // so the layout's root has to stay a RelativeLayout.
            View fragmentView = inflater.inflate(R.layout.fragment_register_vehicle_chassis, container, false);

            // Get references
            mContentLayout = (LinearLayout) fragmentView.findViewById(R.id.content_layout);
            mChassisNumberTitleTextView = (TextView) fragmentView.findViewById(R.id.chassis_number_title_text_view);
            mEnterYourChassisNumberTextView = (TextView) fragmentView.findViewById(R.id.enter_your_chassis_number_text_view);
            mChassisNumberTextView = (TextView) fragmentView.findViewById(R.id.chassis_number_text_view);
            mChassisNumberEditText = (EditText) fragmentView.findViewById(R.id.chassis_number_edit_text);
            mChassisNumberEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Re-evaluated after every edit. The accept button turns on at exactly 17
                    // characters and turns off again as soon as one character is added or removed.
                    setAcceptButtonEnabledState(editable.length() == kChassisIdentifierLength);
                }
            });
            mChassisNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                    boolean result = false;

                    // Returning true consumes the done action even when the length is wrong, so
                    // nothing else handles it. Other actions return false and get default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (mChassisNumberEditText.getText().length() == kChassisIdentifierLength) {
                            // Focus is cleared before the request so the keyboard closes and the
                            // content layout moves back down before the indicator appears.
                            clearFocus();
                            ((RegisterVehicleChassisActivity) getActivity()).hideErrorBanner();
                            requestChassisData();
                        }

                        result = true;
                    }

                    return result;
                }
            });
            mChassisNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    handleOnFocusChange(hasFocus);
                }
            });
            mChassisNumberHintTextView = (TextView) fragmentView.findViewById(R.id.chassis_number_hint_text_view);
            mEnterYourBirthDateTextView = (TextView) fragmentView.findViewById(R.id.enter_your_birthdate_text_view);
            // The birth date label is built in code as the string resource followed by a colon.
            mEnterYourBirthDateTextView.setText(getString(R.string.birthdate) + ":");
            mBirthDateEditText = (EditText) fragmentView.findViewById(R.id.birthdate_edit_text);
            mBirthDateFormatTextView = (TextView) fragmentView.findViewById(R.id.birthdate_format_text_view);

            ((RegisterVehicleChassisActivity) getActivity()).initErrorBanner((RelativeLayout) fragmentView);

            // Initial set up
            initFonts();

            // The button starts disabled because the field starts empty. From the first edit on,
            // the text watcher sets its state.
            setAcceptButtonEnabledState(false);


            return fragmentView;
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();

            // The bar is configured only when it lacks the tagged application view. Only in that
            // case are the indicator listener and the two button fields set.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                // Inflate action bar application view
                ((RegisterVehicleChassisActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.volkswagen_financial_services);
                ((RegisterVehicleChassisActivity) getActivity()).setOnActivityIndicatorListener(this);

                // Add back button action
                mActionBarBackButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                mActionBarBackButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
                mActionBarBackButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });

                // Add accept button action
                mActionBarAcceptButton = (ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
                mActionBarAcceptButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
                mActionBarAcceptButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Takes the same steps as the done action. This path checks no length
                        // itself and relies on the button's enabled state.
                        clearFocus();
                        ((RegisterVehicleChassisActivity) getActivity()).hideErrorBanner();
                        requestChassisData();
                    }
                });
            }
        }

        private void initFonts() {
            Typeface blackFont = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface semiBoldFont = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface bookFont = FontHelper.getVWHeadlineBook(getActivity());

            mChassisNumberTitleTextView.setTypeface(blackFont);
            mEnterYourChassisNumberTextView.setTypeface(bookFont);
            mChassisNumberTextView.setTypeface(bookFont);
            mChassisNumberEditText.setTypeface(bookFont);
            mChassisNumberHintTextView.setTypeface(semiBoldFont);
            mEnterYourBirthDateTextView.setTypeface(bookFont);
            mBirthDateEditText.setTypeface(bookFont);
            mBirthDateFormatTextView.setTypeface(semiBoldFont);
        }

        /**
         * Alpha 0.5 dims the button as a visual cue that goes with its disabled state.
         */
        private void setAcceptButtonEnabledState(boolean enabled) {
            mActionBarAcceptButton.setEnabled(enabled);
            
            if (enabled) {
                mActionBarAcceptButton.setAlpha(1f);
            } else {
                mActionBarAcceptButton.setAlpha((float) 0.5);
            }
        }
        
        /**
         * Runs while the activity indicator animates. Turning off focus in touch mode stops the
         * chassis field from being tapped into during a request.
         */
        private void disableUserInterface() {
            mActionBarBackButton.setEnabled(false);
            mActionBarAcceptButton.setEnabled(false);
            mChassisNumberEditText.setFocusableInTouchMode(false);
        }
        
        private void enableUserInterface() {
            mActionBarBackButton.setEnabled(true);
            mActionBarAcceptButton.setEnabled(true);
            mChassisNumberEditText.setFocusableInTouchMode(true);
        }

        private void clearFocus() {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // The keyboard is hidden only when the chassis field held focus. Clearing that focus
            // fires handleOnFocusChange(false), which resets the content margin to 0.
            if (mChassisNumberEditText.hasFocus()) {
                mChassisNumberEditText.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(mChassisNumberEditText.getWindowToken(), 0);
            }
        }

        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private void startVehicleOwnerActivity() {
            Session session = Session.getInstance(getActivity());
            
            Intent intent = new Intent(getActivity(), VehicleOwnerActivity.class);
            // The owner id is read from the session user's owned vehicle. The only caller is the
            // successful branch of the chassis data request, and the id is passed as a long extra.
            intent.putExtra(
                    "com.meldarel.volkswagen.controllers.bank.chassis.vehicle_owner_activity.extra_owner_id", 
                    session.getUser().getOwnedVehicle().getOwnerId().longValue());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        private void handleOnFocusChange(boolean hasFocus) {
            if (hasFocus) {
                ((RegisterVehicleChassisActivity) getActivity()).hideErrorBanner();

                // Gaining focus hides any earlier error and pulls the content 35 dp up through a
                // negative top margin; losing focus puts the margin back to 0.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
                layoutParams.topMargin = DensityHelper.dpToPx(getActivity(), -35);
                mContentLayout.setLayoutParams(layoutParams);

            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                mContentLayout.setLayoutParams(layoutParams);
            }
        }

        private void requestChassisData() {
            // Captured as final so the delayed runnables below can still reach the activity after
            // this method returns.
            final RegisterVehicleChassisActivity activity = (RegisterVehicleChassisActivity) getActivity();
            // Core data request
            Session session = Session.getInstance(getActivity());
            // The listener is set on the shared Session each time a request starts, and before the
            // request is sent. The chassis number is sent upper-cased, so letters typed in
            // lowercase go out as capitals.
            session.setOnChassisDataRequestListener(new Session.OnChassisDataRequestListener() {

                @Override
                public void onChassisDataRequestSuccess(boolean success) {
                    // A lookup that completes without a match (false) and a failed request both
                    // keep the indicator up for 1000 ms before hiding it. Only the no-match case
                    // then shows the chassis-not-found banner; a failure shows no message.
                    if (success) {
                        // Hide the transparent content view
                        activity.hideActivityIndicator();

                        // Start vehicle owner activity
                        startVehicleOwnerActivity();

                    } else {
                        // Hide the transparent content view after 1 second
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                activity.hideActivityIndicator();
                                activity.showErrorBannerWithMessage(activity.getString(R.string.chassis_not_found_error));
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onChassisDataRequestFail(Exception exception) {
                    // Hide the transparent content view after 1 second
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            activity.hideActivityIndicator();
                        }
                    }, 1000);
                }
            });

            // Show transparent view
            activity.showActivityIndicator();

            // Get vehicle chassis data
            session.requestChassisData(mChassisNumberEditText.getText().toString().toUpperCase());
        }

        /**
         * The fragment is registered as the activity's indicator listener in initActionBar, so
         * these two callbacks lock and unlock the screen around each request.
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
