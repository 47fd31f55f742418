/*
 * Shows the personal data of a vehicle owner, loaded by the ID in the launching intent, and lets
 * the user confirm or discard it. The activity only hosts VehicleOwnerFragment. In onCreate the
 * fragment loads the Owner and sets up the shared action bar; in onCreateView it finds its views,
 * applies typefaces and binds the owner's values. Continue moves on to FinancialServicesActivity.
 * Cancel and the action bar's back arrow both unlink the owner from its vehicle, delete the owner
 * and finish the activity. Forward navigation, finish and back press all use the same push-right
 * animation pair.
 */
package com.meldarel.volkswagen.controllers.bank.chassis;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.bank.FinancialServicesActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.Owner;

import java.text.SimpleDateFormat;

/**
 * Hosts a single VehicleOwnerFragment; the owner to show is passed as a long under EXTRA_OWNER_ID.
 */
public class VehicleOwnerActivity extends SingleFragmentActivity {

    /**
     * Defines the key for the owner ID extra.
     */
    public final static String EXTRA_OWNER_ID =
            "com.meldarel.volkswagen.controllers.bank.chassis.vehicle_owner_activity.extra_owner_id";

    /**
     * @see SingleFragmentActivity#createFragment()
     */
    @Override
    protected Fragment createFragment() {
        // The fragment reads the hosting activity's intent and action bar and finishes that
        // activity directly.
        return new VehicleOwnerFragment();
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed(), which finishes the activity, so a hardware back uses
        // the same push-right transition as the fragment's own finish.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Reaches its hosting activity through getActivity(), so the fragment manager can recreate it.
     */
    @SuppressLint("ValidFragment")
    public static class VehicleOwnerFragment extends Fragment {

        /**
         * View references are assigned in onCreateView; initFonts and bindLabels read them, so
         * both must run only after every lookup there.
         */
        private TextView mChassisNumberTitleTextView;
        private TextView mChassisNumberTextView;
        private TextView mNameTitleTextView;
        private TextView mNameTextView;
        private TextView mSurnamesTitleTextView;
        private TextView mSurnamesTextView;
        private TextView mBirthDateTitleTextView;
        private TextView mBirthDateTextView;
        private TextView mEmailTitleTextView;
        private TextView mEmailTextView;
        private TextView mContractDataTextView;
        private Button mContinueButton;
        private Button mCancelButton;
        private TextView mCallUsTextView;
        private LinearLayout mVolkswagenAssistanceNumberLayout;
        private TextView mVolkswagenAssistanceNumberTextView;

        // Variables.
        private Owner mOwner;

        /**
         * @see android.app.Fragment#onCreate(Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Initialize the owner.
            long ownerId = getActivity().getIntent().getLongExtra(EXTRA_OWNER_ID, -1);
            // getLongExtra returns the -1 default when the extra is absent; in that case no fetch
            // happens and mOwner stays null.
            if (ownerId != -1) {
                mOwner = Owner.fetchWithIdentifier(getActivity(), ownerId);
            }

            // Initialize the action bar.
            initActionBar();
        }

        /**
         * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with attachToRoot false because the fragment manager adds the returned view
            // to the container itself.
            View view = inflater.inflate(R.layout.fragment_vehicle_owner, container, false);

            // Find UI elements.
            mChassisNumberTitleTextView = (TextView) view.findViewById(R.id.chassis_number_title_text_view);
            mChassisNumberTextView = (TextView) view.findViewById(R.id.chassis_number_text_view);
            mNameTitleTextView = (TextView) view.findViewById(R.id.name_title_text_view);
            mNameTextView = (TextView) view.findViewById(R.id.name_text_view);
            mSurnamesTitleTextView = (TextView) view.findViewById(R.id.surnames_title_text_view);
            mSurnamesTextView = (TextView) view.findViewById(R.id.surnames_text_view);
            mBirthDateTitleTextView = (TextView) view.findViewById(R.id.birthdate_title_text_view);
            mBirthDateTextView = (TextView) view.findViewById(R.id.birthdate_text_view);
            mEmailTitleTextView = (TextView) view.findViewById(R.id.email_title_text_view);
            mEmailTextView = (TextView) view.findViewById(R.id.email_text_view);
            mContractDataTextView = (TextView) view.findViewById(R.id.contract_data_text_view);
            mContinueButton = (Button) view.findViewById(R.id.continue_button);
            // mutate() gives this button its own drawable state, so setColor below does not
            // recolor other views that load the same rounded-rect resource.
            GradientDrawable continueButtonBackgroundDrawable = (GradientDrawable)
                    getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            continueButtonBackgroundDrawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mContinueButton.setBackground(continueButtonBackgroundDrawable);
            mContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleContinueButtonClick();
                }
            });
            mCancelButton = (Button) view.findViewById(R.id.cancel_button);
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCancelButtonClick();
                }
            });
            mCallUsTextView = (TextView) view.findViewById(R.id.call_us_text_view);
            mVolkswagenAssistanceNumberLayout = (LinearLayout) view.findViewById(R.id.vw_assistance_number_layout);
            mVolkswagenAssistanceNumberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCallForAssistanceLayoutClick();
                }
            });
            // This is the last lookup; initFonts and bindLabels follow and rely on every field
            // above being set.
            mVolkswagenAssistanceNumberTextView = (TextView) view.findViewById(R.id.vw_assistance_number_text_view);

            // Initialize the fonts.
            initFonts();

            // Bind labels.
            bindLabels();

            return view;
        }

        /**
         * Initializes the action bar.
         */
        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // The action bar belongs to the hosting activity, so setup is skipped when a custom
            // view carrying the action_bar_application ID is already installed; the existing
            // title, colors and back listener are then left as they are.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                // The ID assigned here is what the guard above checks on later calls.
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.blue_color_1587e7));

                // Initialize the title.
                TextView actionBarTitleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title_text_view);
                Typeface vwTypefaceSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
                actionBarTitleTextView.setTypeface(vwTypefaceSemibold);
                actionBarTitleTextView.setText(R.string.personal_data);
                actionBarTitleTextView.setTextColor(getResources().getColor(R.color.blue_color_002b50));

                // Configure the left button.
                ImageButton finishActivityImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                finishActivityImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
                // The back arrow runs the cancel path, so it also detaches and deletes the owner
                // before finishing rather than only closing the screen.
                finishActivityImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleCancelButtonClick();
                    }
                });
            }
        }

        /**
         * Initializes the fonts.
         */
        private void initFonts() {
            Typeface vwTypefaceBlack = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface vwTypefaceSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface vwTypefaceBook = FontHelper.getVWHeadlineBook(getActivity());

            // Initialize the fonts.
            mChassisNumberTitleTextView.setTypeface(vwTypefaceBook);
            mChassisNumberTextView.setTypeface(vwTypefaceBook);
            mNameTitleTextView.setTypeface(vwTypefaceBook);
            mNameTextView.setTypeface(vwTypefaceBook);
            mSurnamesTitleTextView.setTypeface(vwTypefaceBook);
            mSurnamesTextView.setTypeface(vwTypefaceBook);
            mBirthDateTitleTextView.setTypeface(vwTypefaceBook);
            mBirthDateTextView.setTypeface(vwTypefaceBook);
            mEmailTitleTextView.setTypeface(vwTypefaceBook);
            mEmailTextView.setTypeface(vwTypefaceBook);
            mContractDataTextView.setTypeface(vwTypefaceBook);
            // The continue button gets the black weight and the assistance number the semibold
            // one; every other label and the cancel button use book.
            mContinueButton.setTypeface(vwTypefaceBlack);
            mCancelButton.setTypeface(vwTypefaceBook);
            mCallUsTextView.setTypeface(vwTypefaceBook);
            mVolkswagenAssistanceNumberTextView.setTypeface(vwTypefaceSemibold);
        }

        /**
         * Binds labels to local text views.
         */
        private void bindLabels() {
            // Bind title labels.
            mNameTitleTextView.setText(getString(R.string.name) + ":");
            // Like the name title above, each title is its string resource plus a trailing colon;
            // the chassis number title is not set here and keeps its layout text.
            mSurnamesTitleTextView.setText(getString(R.string.surnames) + ":");
            mBirthDateTitleTextView.setText(getString(R.string.birthday) + ":");
            mEmailTitleTextView.setText(getString(R.string.email) + ":");

            // Bind value labels.
            String chassisIdentifier = mOwner.getOwnedVehicle().getChassisIdentifier();
            // The chassis identifier comes from the owner's linked OwnedVehicle, the same object
            // the cancel handler later detaches.
            mChassisNumberTextView.setText(chassisIdentifier);
            String name = mOwner.getName();
            mNameTextView.setText(name);
            // Both surnames are joined by one space, so surname "A" and second surname "B" show as
            // "A B"; String.format renders a null second surname as the text "null".
            String surnames = String.format("%s %s", mOwner.getSurname(), mOwner.getSecondSurname());
            mSurnamesTextView.setText(surnames);
            // Day and month are zero-padded to two digits and the year has four, in day/month/year
            // order; SimpleDateFormat uses the device's default locale and time zone.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
            String birthDate = dateFormatter.format(mOwner.getBirthDate());
            mBirthDateTextView.setText(birthDate);
            String email = mOwner.getEmail();
            mEmailTextView.setText(email);
        }

        /**
         * Finishes the current activity with the appropriate animation.
         */
        private void finishActivity() {
            // finish() comes first because overridePendingTransition only replaces the transition
            // of a preceding finish or startActivity call.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        /**
         * Handles the continue button's on click event.
         */
        private void handleContinueButtonClick() {
            Intent intent = new Intent(getActivity(), FinancialServicesActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if a FinancialServicesActivity is already in this
            // task, every activity above it, this one included, is closed. If there is none, a new
            // one is pushed and this screen stays beneath it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        /**
         * Handles the cancel button's click event.
         */
        private void handleCancelButtonClick() {
            // Detach the chassis identifier and the owner from the associated vehicle.
            OwnedVehicle ownedVehicle = mOwner.getOwnedVehicle();
            // The vehicle is unlinked and saved with update() before the owner is deleted, so the
            // stored vehicle no longer refers to the owner removed next.
            ownedVehicle.setChassisIdentifier(null);
            ownedVehicle.setOwner(null);
            ownedVehicle.update();

            // Delete the associated owner.
            mOwner.delete();

            // The screen closes only after both writes, once the owner data has been discarded.
            finishActivity();
        }

        /**
         * Makes a phone call to the assistance number.
         */
        private void handleCallForAssistanceLayoutClick() {
            // ACTION_CALL places the call directly instead of opening the dialer, which requires
            // the CALL_PHONE permission.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Every character except digits and parentheses is stripped, then empty "()" pairs are
            // removed; for example "(0) 12-34" becomes "(0)1234" and "() 12 34" becomes "()1234"
            // and then "1234".
            callIntent.setData(Uri.parse("tel:" +
                    getString(R.string.vw_assistance_phone_number).replaceAll("[^\\d\\(\\)]", "").replace("()", "")));
            // NEW_TASK is required because the call is started from the application context, which
            // is not an activity.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getApplicationContext().startActivity(callIntent);
        }
    }
}
