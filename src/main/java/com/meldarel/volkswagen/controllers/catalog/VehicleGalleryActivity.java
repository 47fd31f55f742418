/*
 * Presents four tappable views of a vehicle (front, rear, left and right), each opening
 * ModelHighlightsActivity for that zone. A tap stores the zone in mSelectedVehicleZone, and
 * startVehicleHighlightsActivity then sends its integer value as the EXTRA_VEHICLE_ZONE_ID extra,
 * which ModelHighlightsActivity decodes back into a zone. The fragment also sets up the host's
 * action bar with the catalog title, a left button that closes the screen with a fade, and a right
 * button that opens the privacy policy. It reports a screen view to analytics whenever its view is
 * created.
 */
package com.meldarel.volkswagen.controllers.catalog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;

public class VehicleGalleryActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new VehicleGalleryFragment();
    }

    @Override
    public void onBackPressed() {
        // Uses the same fade pair as finishActivity, so leaving by the back key or by the bar
        // button looks the same.
        super.onBackPressed();

        // Launch fade animation
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Static nested fragment. It calls finish() and overridePendingTransition() on its host
     * activity.
     */
    @SuppressLint("ValidFragment")
    public static class VehicleGalleryFragment extends Fragment {

        // Vehicle perspective layouts and text views

        private RelativeLayout mVehicleFrontLayout;
        /**
         * Labels of the four areas; their only setup is the book typeface applied in initFonts.
         */
        private TextView mVehicleFrontTextView;
        private RelativeLayout mVehicleRearLayout;
        private TextView mVehicleRearTextView;
        private RelativeLayout mVehicleLeftLayout;
        private TextView mVehicleLeftTextView;
        private RelativeLayout mVehicleRightLayout;
        private TextView mVehicleRightTextView;

        /**
         * Null until the first tap. Every click listener sets it just before calling
         * startVehicleHighlightsActivity, which reads it.
         */
        private Constants.VehicleZone mSelectedVehicleZone;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Can run before onCreateView because it only touches the activity's action bar.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_vehicle_gallery, container, false);

            mVehicleFrontLayout = (RelativeLayout) view.findViewById(R.id.vehicle_front_layout);
            mVehicleFrontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: tapping the front area stores VehicleZoneFront, whose getValue
                    // becomes the extra sent to ModelHighlightsActivity.
                    mSelectedVehicleZone = Constants.VehicleZone.VehicleZoneFront;
                    startVehicleHighlightsActivity();
                }
            });

            mVehicleRearLayout = (RelativeLayout) view.findViewById(R.id.vehicle_rear_layout);
            mVehicleRearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedVehicleZone = Constants.VehicleZone.VehicleZoneRear;
                    startVehicleHighlightsActivity();
                }
            });

            mVehicleLeftLayout = (RelativeLayout) view.findViewById(R.id.vehicle_left_layout);
            mVehicleLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedVehicleZone = Constants.VehicleZone.VehicleZoneLeft;
                    startVehicleHighlightsActivity();
                }
            });

            mVehicleRightLayout = (RelativeLayout) view.findViewById(R.id.vehicle_right_layout);
            mVehicleRightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedVehicleZone = Constants.VehicleZone.VehicleZoneRight;
                    startVehicleHighlightsActivity();
                }
            });

            // Resolved before initFonts below, which dereferences all four.
            mVehicleFrontTextView = (TextView) view.findViewById(R.id.vehicle_front_text_view);
            mVehicleRearTextView = (TextView) view.findViewById(R.id.vehicle_rear_text_view);
            mVehicleLeftTextView = (TextView) view.findViewById(R.id.vehicle_left_text_view);
            mVehicleRightTextView = (TextView) view.findViewById(R.id.vehicle_right_text_view);

            // Init fonts
            initFonts();

            // Make analytics call
            AnalyticsHelper.getInstance(getActivity()).trackScreen("catalogos");

            // The analytics call above fires on each onCreateView, so recreating the view reports
            // the "catalogos" screen again.
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        // ==============================================
        // region -- Private methods

        // Method that inits the custom layout of the action bar
        private void initActionBar() {
            final ActionBar actionBar = getActivity().getActionBar();
            // Rebuilds the custom bar only when it is missing or is not the one tagged with
            // action_bar_application; otherwise the existing title and handlers stay.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {

                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                // The id tag is what lets the check above skip a bar that is already built.
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.blue_color_16bbff));

                // Title Text View
                TextView titleTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                titleTextView.setTextColor(getResources().getColor(R.color.blue_color_003b56));
                // Unlike the highlights screen, the title here is a fixed catalog string.
                titleTextView.setText(R.string.catalog);

                // Left action bar button
                ImageButton settingsButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                // Shows the previous-item icon, while ModelHighlightsActivity shows a back icon on
                // the same button.
                settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_light));
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });

                // Right action bar button
                ImageButton legalsButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
                legalsButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_privacy_statement_light));
                legalsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPrivacyPolicyStatementActivity();
                    }
                });
            }
        }

        private void initFonts() {

            // Fetched once and shared by all four labels.
            Typeface typefaceVWHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

            mVehicleFrontTextView.setTypeface(typefaceVWHeadlineBook);
            mVehicleRearTextView.setTypeface(typefaceVWHeadlineBook);
            mVehicleLeftTextView.setTypeface(typefaceVWHeadlineBook);
            mVehicleRightTextView.setTypeface(typefaceVWHeadlineBook);
        }

        private void finishActivity() {
            // Finishing first and overriding afterwards makes the fade apply to this exit.
            getActivity().finish();

            // Launch fade animation
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private void startVehicleHighlightsActivity() {

            // Start model highlights activity
            Intent startServiceIntent = new Intent(getActivity(), ModelHighlightsActivity.class);

            // The zone goes as its integer value. ModelHighlightsActivity reads it with
            // getIntExtra, defaulting to 0, and passes it to VehicleZone.fromInteger.
            startServiceIntent.putExtra(ModelHighlightsActivity.EXTRA_VEHICLE_ZONE_ID, mSelectedVehicleZone.getValue());

            // This screen is not finished, so returning from the highlights screen lands back
            // here.
            startActivity(startServiceIntent);

            // Launch push left animation
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        private void startPrivacyPolicyStatementActivity() {

            // Start privacy statement activity
            Intent startServiceIntent = new Intent(getActivity(), PrivacyPolicyActivity.class);

            // Sends the resource id of the catalog legals URL string under the same literal key
            // that ModelHighlightsActivity uses.
            startServiceIntent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.catalog_legals_url);

            startActivity(startServiceIntent);

            // Launch push up animation
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        // endregion
    }

}
