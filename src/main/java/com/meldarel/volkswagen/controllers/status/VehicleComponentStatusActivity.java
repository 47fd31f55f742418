/*
 * Shows the status of one owned vehicle component service. The activity hosts a nested fragment
 * that, in onCreate, reads a service id from the launching intent and fetches the matching record.
 * onCreateView then fills labels from that record, so it depends on onCreate having run first.
 * Each onResume rewrites the months-remaining labels and, 250 ms later, colours and fills the
 * chart from the service's percentage. The update button opens the replacement-time screen for the
 * same service, while the custom back button and system back both leave with a right-push
 * animation.
 */
package com.meldarel.volkswagen.controllers.status;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.ColorHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.OwnedVehicleComponentService;
import com.meldarel.volkswagen.views.charts.LinearChart;

public class VehicleComponentStatusActivity extends SingleFragmentActivity {

    /**
     * Intent extra key for the id of the service to display; the fragment reads it as a long.
     */
    public static final String EXTRA_STATUS_SERVICE_ID = "com.meldarel.volkswagen.controllers.status.extra_status_service_id";

    @Override
    protected Fragment createFragment() {
        // The fragment takes all its input from this activity's intent, so no arguments bundle is
        // attached here.
        return new VehicleComponentStatusFragment();
    }

    public void onBackPressed() {
        // super finishes the activity; the transition set right after it replaces the default exit
        // animation with the right push also used by the fragment's back button.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The fragment is a static nested class and reaches the activity's getIntent, getActionBar and
     * finish through getActivity. The annotation silences the lint check on nested fragments.
     */
    @SuppressLint("ValidFragment")
    public static class VehicleComponentStatusFragment extends Fragment {
        /**
         * Record shown by this screen, assigned once in onCreate and read by onCreateView, the
         * label and chart updates and the update button's click handler.
         */
        private OwnedVehicleComponentService mOwnedVehicleComponentService;
        private TextView mComponentServiceNameTextView;
        private TextView mComponentServiceDescriptionTextView;
        private TextView mComponentStatusTitleTextView;
        private TextView mLifecycleTitleTextView;
        private TextView mComponentElapsedTimeTextView;
        private TextView mComponentTimeRemainingTextView;
        private LinearChart mComponentStatusChart;
        private Button mUpdateButton;
        private TextView mLastCheckTitleTextView;
        private TextView mLastCheckTextView;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment is attached by onCreate, so getActivity returns the host here.
            final Intent intent = getActivity().getIntent();
            // A missing extra yields id 0, which is passed on to fetch unchanged.
            final long statusServiceId = intent.getLongExtra(EXTRA_STATUS_SERVICE_ID, 0);

            // Must run before onCreateView, which reads this field to fill its labels.
            this.mOwnedVehicleComponentService = OwnedVehicleComponentService.fetch(getActivity(), statusServiceId);

            // Initializing Action Bar
            this.initActionBar();
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            final View view = inflater.inflate(R.layout.fragment_vehicle_component_status, container, false);

            this.mComponentServiceNameTextView = (TextView) view.findViewById(R.id.component_service_name_text_view);
            this.mComponentServiceNameTextView.setText(this.mOwnedVehicleComponentService.getName());
            this.mComponentServiceDescriptionTextView = (TextView) view.findViewById(R.id.component_service_description_text_view);
            this.mComponentServiceDescriptionTextView.setText(this.mOwnedVehicleComponentService.getSummary());
            //set strings
            this.mComponentStatusTitleTextView = (TextView) view.findViewById(R.id.component_status_title_text_view);
            this.mLifecycleTitleTextView = (TextView) view.findViewById(R.id.lifecycle_title_text_view);
            this.mComponentElapsedTimeTextView = (TextView) view.findViewById(R.id.component_elapsed_time_text_view);
            this.mComponentTimeRemainingTextView = (TextView) view.findViewById(R.id.component_time_remaining_text_view);
            // Fixed suffix showing the total lifetime, e.g. getMonths() of 12 gives " / 12 "
            // followed by the months string. The changing remaining count is written to a separate
            // view in updateMonthsRemainingLabels.
            final String monthsSuffix = String.format(" / %d %s", this.mOwnedVehicleComponentService.getMonths(), getString(R.string.months));
            this.mComponentTimeRemainingTextView.setText(monthsSuffix);
            this.mComponentStatusChart = (LinearChart) view.findViewById(R.id.component_status_chart);
            this.mUpdateButton = (Button) view.findViewById(R.id.update_button);
            //sets color for button background
            GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            shape.setColor(getResources().getColor(R.color.blue_color_16bbff));
            this.mUpdateButton.setBackground(shape);
            // Opens the replacement-time screen for this service.
            this.mUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startVehicleComponentReplacementTimeActivity();
                }
            });

            this.mLastCheckTitleTextView = (TextView) view.findViewById(R.id.last_check_title_text_view);
            this.mLastCheckTextView = (TextView) view.findViewById(R.id.last_check_text_view);

            // Initializing Fonts
            this.initFonts();

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every resume rather than once in onCreateView, so returning from another
            // screen rewrites the remaining-months labels.
            this.updateMonthsRemainingLabels();
            // A Handler created on the main thread posts to the main looper, so updateChart runs
            // on the UI thread about 250 ms after resume.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateChart();
                }
            }, 250);
        }

        // Helper Methods

        private void initActionBar() {
            final ActionBar actionBar = getActivity().getActionBar();

            // Configures the bar only when it exists and does not already hold the custom view
            // tagged with action_bar_application, so repeated creation does not inflate it again.
            if (actionBar != null && (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application)) {
                // Configuring the action bar
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                // Tags the inflated view with this id so the check above recognises it on later
                // calls.
                actionBar.getCustomView().setId(R.id.action_bar_application);
                //white background for the action bar
                actionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));

                // Setting Title On ActionBar
                final TextView titleTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                // Setting Font
                titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(VehicleComponentStatusFragment.this.getActivity()));
                // Setting Title Text
                titleTextView.setText(R.string.status);
                //set color of status text in action bar
                titleTextView.setTextColor(Color.BLACK);

                //set back button image
                final ImageButton backImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                // The dark back icon suits the white bar background; the click exits the same way
                // as the system back.
                backImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_dark));
                backImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
                    }
                });

            }
        }

        /**
         * Three weights are loaded: black for the status title, book for the description and
         * semibold for every other label and the button.
         */
        private void initFonts() {
            final Typeface voltexBlack     = FontHelper.getVWHeadlineBlack(this.getActivity());
            final Typeface voltexSemiBold  = FontHelper.getVWHeadlineSemibold(this.getActivity());
            final Typeface voltexBook      = FontHelper.getVWHeadlineBook(this.getActivity());

            this.mComponentServiceNameTextView.setTypeface(voltexSemiBold);
            this.mComponentServiceDescriptionTextView.setTypeface(voltexBook);
            this.mComponentStatusTitleTextView.setTypeface(voltexBlack);
            this.mLifecycleTitleTextView.setTypeface(voltexSemiBold);
            this.mComponentElapsedTimeTextView.setTypeface(voltexSemiBold);
            this.mComponentTimeRemainingTextView.setTypeface(voltexSemiBold);
            this.mUpdateButton.setTypeface(voltexSemiBold);
            this.mLastCheckTitleTextView.setTypeface(voltexSemiBold);
            this.mLastCheckTextView.setTypeface(voltexSemiBold);
        }

        private void updateMonthsRemainingLabels() {
            // getMonthsRemaining must return non-null, or the toString call below throws a
            // NullPointerException.
            final Integer monthsRemaining = this.mOwnedVehicleComponentService.getMonthsRemaining();
            this.mComponentElapsedTimeTextView.setText(monthsRemaining.toString());
            // E.g. 5 months remaining gives "5 " followed by the months string in upper case
            // (default locale).
            final String text = String.format("%d %s", monthsRemaining, getString(R.string.months).toUpperCase());
            this.mLastCheckTextView.setText(text);
        }

        private void updateChart() {
            // The same percentage chooses the bar colour and sets the fill, so the two always
            // match.
            final int componentColor = ColorHelper.colorForPercentage(this.getActivity(), this.mOwnedVehicleComponentService.getPercentage());
            this.mComponentStatusChart.setForegroundColor(componentColor);
            this.mComponentStatusChart.setPercentage(this.mOwnedVehicleComponentService.getPercentage());
        }

        private void finishActivity() {
            // finish is called first, and the transition set right after it replaces the default
            // exit animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private void startVehicleComponentReplacementTimeActivity() {
            final Intent intent = new Intent(getActivity(), VehicleComponentReplacementTimeActivity.class);
            // Passes this service's id under the literal key the replacement-time screen is
            // started with.
            intent.putExtra("com.meldarel.volkswagen.controllers.status.vehicle_component_replacement_time_activity.extra_status_service_id", this.mOwnedVehicleComponentService.getId());
            startActivity(intent);
            // The left push here mirrors the right push used when leaving this screen.
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
