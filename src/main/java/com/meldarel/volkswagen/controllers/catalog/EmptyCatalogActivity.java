package com.meldarel.volkswagen.controllers.catalog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import com.meldarel.volkswagen.helpers.FontHelper;

/**
 * An activity that displays a message that informs the user that the catalog is empty
 */
public class EmptyCatalogActivity extends SingleFragmentActivity {

    /**
     * Create the {@link EmptyCatalogFragment} for the {@link EmptyCatalogActivity} class
     *
     * @return the new {@link EmptyCatalogFragment} for the {@link EmptyCatalogActivity} class
     */
    @Override
    protected Fragment createFragment() {
        // A new fragment is created on each call, so no fragment state carries over from an
        // earlier instance.
        return new EmptyCatalogFragment();
    }

    /**
     * Implements the onBackPressed() method of the Activity class
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The Fragment dedicated to the catalog empty state
     */
    @SuppressLint("ValidFragment")
    public static class EmptyCatalogFragment extends Fragment {

        private TextView mCatalogTitleTextView;
        private TextView mForMoreInfoAboutYourVehicleTextView;
        private Button mBackToMenuButton;

        /**
         * Implements the onCreate() method of the Fragment class
         *
         * @param savedInstanceState The saved instance state
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Runs before the view exists because it only touches the activity's action bar.
            initActionBar();
        }

        /**
         * Implements the onCreateView() method of the Fragment class
         *
         * @param inflater The layout inflater
         * @param container The container that will contain the fragment
         * @param savedInstanceState The saved instance state
         * @return The inflated view
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_empty_catalog, container, false);

            mCatalogTitleTextView = (TextView)view.findViewById(R.id.catalog_title_text_view);

            mForMoreInfoAboutYourVehicleTextView = (TextView)view.findViewById(R.id.for_more_info_about_your_vehicle_text_view);

            mBackToMenuButton = (Button)view.findViewById(R.id.back_to_menu_button);
            GradientDrawable backgroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            // The button fill here is the blue that the syncing screen uses for its action bar.
            backgroundDrawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mBackToMenuButton.setBackground(backgroundDrawable);
            mBackToMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });

            // Initialize the fonts for the elements of this view
            initFonts();

            return view;
        }

        /**
         * Implements the onStart() method of the Fragment class
         */
        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Initialize the action bar
         */
        private void initActionBar() {
            // Get the actionbar that should be already created by the Android system
            ActionBar actionBar = getActivity().getActionBar();
            // The id set below marks the custom view as already installed. An action bar that
            // already shows it is kept as is, including its background and back button.
            if(actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                // White here, while the syncing screen sets blue. Whichever screen installs the
                // custom view first decides the colour.
                actionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));
                ImageButton backButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_dark));
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            }
        }

        /**
         * Initialize the fonts for the elements of this activity
         */
        private void initFonts() {
            // The title and the button share the headline black face, and the info text uses the
            // book face.
            Typeface bebasNeueFont = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface tradeGothicLTStdFontBook = FontHelper.getVWHeadlineBook(getActivity());

            mCatalogTitleTextView.setTypeface(bebasNeueFont);
            mBackToMenuButton.setTypeface(bebasNeueFont);

            mForMoreInfoAboutYourVehicleTextView.setTypeface(tradeGothicLTStdFontBook);
        }

        /**
         * Finish this activity
         */
        private void finishActivity() {
            // overridePendingTransition() has to come right after finish() for the fade to replace
            // the default exit animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
