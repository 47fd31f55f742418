/*
 * Shows the model highlights of the session user's owned vehicle for one vehicle zone, in an
 * expandable list where opening a group collapses the one opened before it. The hosted fragment
 * reads the zone code from the launching intent in onCreate and filters the model's highlight list
 * down to that zone. It also customizes the host's action bar, using the zone's string as the
 * title. onCreateView then hands the filtered list to ModelHighlightsAdapter. Both
 * getModelHighlights and initActionBar read mVehicleZone, so the zone has to be decoded first.
 * Leaving by the back key or by the bar's left button plays the push-right transition.
 */
package com.meldarel.volkswagen.controllers.catalog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.ModelHighlight;
import com.meldarel.volkswagen.model.session.Session;

import java.util.ArrayList;
import java.util.List;

public class ModelHighlightsActivity extends SingleFragmentActivity {

    // Extras constants

    public static final String EXTRA_VEHICLE_ZONE_ID = "com.meldarel.volkswagen.controllers.catalog.model_highlights_activity.vehicle_zone_extra";

    @Override
    protected Fragment createFragment() {
        return new ModelHighlightsFragment();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and the transition override after it sets the push-right
        // animation for the exit it starts.
        super.onBackPressed();

        // Launch push right animation
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Static nested fragment. It reaches getIntent() and overridePendingTransition() through
     * getActivity(), so it expects to be attached to this activity.
     */
    @SuppressLint("ValidFragment")
    public static class ModelHighlightsFragment extends Fragment {

        /**
         * Holds only the selected zone's highlights. It is built once in onCreate and shared by
         * reference with the adapter.
         */
        private List<ModelHighlight> mModelHighlights;
        private ExpandableListView mModelHighlightsListView;
        private ModelHighlightsAdapter mModelHighlightsAdapter;
        /**
         * Decoded from the intent extra; it also supplies the action bar title.
         */
        private Constants.VehicleZone mVehicleZone;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // getIntExtra falls back to 0 when the extra is missing, and that 0 goes through
            // fromInteger like any other code.
            int vehicleZoneCode = getActivity().getIntent().getIntExtra(EXTRA_VEHICLE_ZONE_ID, 0);
            mVehicleZone = Constants.VehicleZone.fromInteger(vehicleZoneCode);

            // Must follow the line above, since the filter compares each highlight against
            // mVehicleZone.
            mModelHighlights = getModelHighlights();

            // initActionBar needs the activity's action bar, not this fragment's view, so it can
            // run here before onCreateView.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_model_highlights, container, false);

            mModelHighlightsListView = (ExpandableListView) view.findViewById(R.id.model_highlights_list_view);
            mModelHighlightsListView.setBackgroundColor(getResources().getColor(R.color.gray_color_f4f4f4));

            // mModelHighlights is already filled, because onCreate runs before onCreateView.
            mModelHighlightsAdapter = new ModelHighlightsAdapter(getActivity(), mModelHighlights);
            mModelHighlightsListView.setAdapter(mModelHighlightsAdapter);

            // Keep only one group expanded at a time and scroll it to the top
            mModelHighlightsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                // Lives in the listener object, so it persists across expansions; -1 means nothing
                // has been expanded yet.
                int previousGroupPosition = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    // Example: expanding group 2 and then group 5 collapses 2 and records 5.
                    // Expanding 5 again after the user closed it skips the collapse.
                    if (groupPosition != previousGroupPosition) {
                        mModelHighlightsListView.collapseGroup(previousGroupPosition);
                        previousGroupPosition = groupPosition;
                    }
                    // Runs on every expansion, so the opened group is scrolled to sit at the very
                    // top of the list.
                    mModelHighlightsListView.setSelectionFromTop(groupPosition, 0);
                }
            });

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        private List<ModelHighlight> getModelHighlights() {

            // Each link of this chain must be non-null, or a NullPointerException ends onCreate.
            List<ModelHighlight> allModelHighlights = Session.getInstance(getActivity()).getUser().getOwnedVehicle().getVehicle().getModel().getModelHighlightList();
            List<ModelHighlight> modelHighlights = new ArrayList<>();

            for (ModelHighlight modelHighlight : allModelHighlights) {
                // Keeps the source order. When no highlight matches, the list is empty and the
                // screen shows no groups.
                if (modelHighlight.getVehicleZone().equals(mVehicleZone.getValue())) {
                    modelHighlights.add(modelHighlight);
                }
            }

            return modelHighlights;
        }

        // ==============================================
        // region -- Private methods

        // Method that inits the custom layout of the action bar
        private void initActionBar() {
            final ActionBar actionBar = getActivity().getActionBar();
            // The id set below marks a bar that is already built. In that case nothing here runs,
            // so the title and button handlers stay as they were.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {

                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                // Tagging the custom view with this id is what the check above recognizes on later
                // calls.
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.blue_color_16bbff));

                // Title Text View
                TextView titleTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                titleTextView.setTextColor(getResources().getColor(R.color.blue_color_003b56));
                // The title is the zone's string resource, so it depends on mVehicleZone having
                // been set in onCreate.
                titleTextView.setText(mVehicleZone.getStringResourceId());

                // Left action bar button
                ImageButton settingsButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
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

        private void finishActivity() {
            // Finishes first and then overrides the transition, so it matches the back-key
            // animation in onBackPressed.
            getActivity().finish();

            // Launch push right animation
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private void startPrivacyPolicyStatementActivity() {

            // Start privacy statement activity
            Intent startServiceIntent = new Intent(getActivity(), PrivacyPolicyActivity.class);

            // Passes the resource id of the legals URL string, not the URL text; the key is
            // written out as a literal.
            startServiceIntent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.catalog_legals_url);

            startActivity(startServiceIntent);

            // Launch push up animation
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        // endregion
    }

}
