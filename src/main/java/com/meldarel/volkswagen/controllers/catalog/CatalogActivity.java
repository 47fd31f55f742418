/*
 * Shows a catalog introduction whose button leads to the vehicle gallery. CatalogActivity only
 * hosts CatalogFragment, which styles the activity's action bar in onCreate and finds and styles
 * its views in onCreateView. Tapping the button records in shared preferences that this view
 * should not be displayed again, opens VehicleGalleryActivity, logs an analytics tap and finishes
 * this activity so the gallery takes its place. The back arrow and hardware back only close the
 * screen, and every exit uses the fade-in/fade-out pair.
 */
package com.meldarel.volkswagen.controllers.catalog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

public class CatalogActivity extends SingleFragmentActivity {

    /**
     * @see com.meldarel.volkswagen.controllers.SingleFragmentActivity#createFragment()
     */
    @Override
    protected Fragment createFragment() {
        // Nested fragment, because it finishes this activity and configures its action bar
        // directly.
        return new CatalogFragment();
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade pair matches the fragment's own finish and forward navigation, so every way out
        // of this screen animates the same way.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @SuppressLint("ValidFragment")
    public static class CatalogFragment extends Fragment {

        /**
         * Assigned in onCreateView before initFonts runs, which reads each of them.
         */
        private TextView mCatalogTitleTextView;
        private TextView mDetailsAboutYourVehicleTextView;
        private TextView mKnowMoreAboutYourVehicleTextView;
        private TextView mEnterAndPickTextView;
        private Button mKnowMoreButton;

        /**
         * @see android.app.Fragment#onCreate(Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Initialize the action bar.
            initActionBar();
        }

        /**
         * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated detached from the container; the fragment manager attaches the returned
            // view itself.
            View view = inflater.inflate(R.layout.fragment_catalog, container, false);

            // Find UI elements.
            mCatalogTitleTextView = (TextView) view.findViewById(R.id.catalog_title_text_view);
            mDetailsAboutYourVehicleTextView = (TextView) view.findViewById(R.id.details_about_your_vehicle_text_view);
            mKnowMoreAboutYourVehicleTextView = (TextView) view.findViewById(R.id.know_more_about_your_vehicle_text_view);
            mEnterAndPickTextView = (TextView) view.findViewById(R.id.enter_and_pick_text_view);
            mKnowMoreButton = (Button) view.findViewById(R.id.know_more_button);
            // mutate() keeps the color change local to this button instead of changing the shared
            // rounded-rect resource.
            GradientDrawable myNotificationsButtonBackgroundDrawable = (GradientDrawable)
                    getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            myNotificationsButtonBackgroundDrawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mKnowMoreButton.setBackground(myNotificationsButtonBackgroundDrawable);
            mKnowMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startVehicleGalleryActivity();
                }
            });

            // Initialize the fonts.
            initFonts();

            return view;
        }

        /**
         * @see android.app.Fragment#onStart()
         */
        @Override
        public void onStart() {
            super.onStart();

        }

        /**
         * Initializes the action bar.
         */
        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // The action bar belongs to the activity, so configuration is skipped when a custom
            // view carrying the action_bar_application ID is already installed, and its existing
            // listener stays in place.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                // No title text is set here, so the title view keeps whatever its layout defines
                // on a white bar.
                actionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));

                // Configure the left button.
                ImageButton finishActivityImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                finishActivityImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_dark));
                finishActivityImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing through the back arrow leaves the catalog preference untouched,
                        // unlike the know-more button.
                        finishActivity();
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
            mCatalogTitleTextView.setTypeface(vwTypefaceBlack);
            mDetailsAboutYourVehicleTextView.setTypeface(vwTypefaceSemibold);
            mKnowMoreAboutYourVehicleTextView.setTypeface(vwTypefaceBook);
            mEnterAndPickTextView.setTypeface(vwTypefaceBook );
            // Black weight goes to the title and the button, semibold to the details line, book to
            // the remaining two labels.
            mKnowMoreButton.setTypeface(vwTypefaceBlack);
        }

        /**
         * Finishes the current activity with a fade animation.
         */
        private void finishActivity() {
            // The transition override follows finish() so it replaces the default closing
            // animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Starts the vehicle gallery activity.
         */
        private void startVehicleGalleryActivity() {
            // Persist the value that defines that the catalogs view shouldn't be displayed again.
            SharedPreferencesHelper.getInstance(getActivity()).setShouldDisplayCatalogView(false);

            // Navigate to the gallery activity.
            Intent intent = new Intent(getActivity(), VehicleGalleryActivity.class);
            // startActivity runs before the finish() below, so with this activity finished, back
            // from the gallery does not return here.
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            // Track that the user tapped on the know more button.
            AnalyticsHelper.getInstance(getActivity()).trackTap("conocelos", "catalogos");

            // Finish the current activity.
            getActivity().finish();
        }
    }
}
