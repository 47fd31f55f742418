/*
 * Shows a spinner while the model highlights are fetched, then opens the next catalog screen or
 * shows an error with retry options. Each resume calls showActivityIndicator, which zooms the
 * indicator panel in and the buttons and error image out. When the zoom-in ends,
 * requestModelHighlights registers a one-shot listener on the Session singleton and starts the
 * request. Success stores the initial-sync flag, picks CatalogActivity, VehicleGalleryActivity or
 * EmptyCatalogActivity and finishes; failure sets the error text and buttons, then
 * hideActivityIndicator reverses the animations. The listener is cleared in both callbacks and in
 * onDestroy, so the Session does not keep calling into this fragment.
 */
package com.meldarel.volkswagen.controllers.catalog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialog;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.ModelHighlight;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.CircularActivityIndicator;

import java.util.List;

/**
 * The activity for the catalog syncing state
 */
public class CatalogSyncingActivity extends SingleFragmentActivity {

    /**
     * Create the {@link CatalogSyncingFragment} for the {@link CatalogSyncingActivity} class
     *
     * @return the new instance of {@link CatalogSyncingFragment} for the {@link CatalogSyncingActivity} class
     */
    @Override
    protected Fragment createFragment() {
        // A new fragment is built on each call, and it holds no arguments, so all of its state
        // comes from its views and the Session listener it registers.
        return new CatalogSyncingFragment();
    }

    /**
     * Implements the onBackPressed() method of the Activity class
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super, which starts the finish. This gives the back
        // key the same fade pair as finishActivity, so every exit from this screen looks alike.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The Fragment dedicated to the catalog syncing state
     */
    @SuppressLint("ValidFragment")
    public static class CatalogSyncingFragment extends Fragment {

        /**
         * These view references are null until onCreateView runs; the lifecycle callbacks, the
         * animation listeners and the Session listener all read them afterwards.
         */
        private TextView mCatalogTitleTextView;
        private TextView mSyncingProcessTextView;
        private TextView mSyncingProcessErrorTextView;
        private Button mTryAgainButton;
        private Button mBackToMenuButton;
        private Button mCancelButton;
        /**
         * The indicator panel and the buttons panel are swapped against each other by
         * showActivityIndicator and hideActivityIndicator, one zooming in while the other zooms
         * out.
         */
        private RelativeLayout mActivityIndicatorLayout;
        private CircularActivityIndicator mActivityIndicator;
        private RelativeLayout mButtonsLayout;
        private ImageView mSyncingErrorImageView;

        /**
         * Implements the onCreate() method of the Fragment class
         *
         * @param savedInstanceState The saved instance state
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The action bar is set up in onCreate, before any view exists, because it only needs
            // the hosting activity's action bar.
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
            View view = inflater.inflate(R.layout.fragment_catalog_syncing, container, false);

            mCatalogTitleTextView = (TextView)view.findViewById(R.id.catalog_title_text_view);

            mSyncingProcessTextView = (TextView)view.findViewById(R.id.syncing_process_text_view);

            mSyncingProcessErrorTextView = (TextView) view.findViewById(R.id.syncing_process_error_text_view);

            mButtonsLayout = (RelativeLayout)view.findViewById(R.id.buttons_layout);
            mTryAgainButton = (Button)view.findViewById(R.id.try_again_button);
            // mutate() gives this button its own drawable state, so setting white here does not
            // recolor other views that load shape_rounded_rect, such as the blue button of the
            // empty-catalog screen.
            GradientDrawable backgroundDrawableTryAgainButton = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            backgroundDrawableTryAgainButton.setColor(getResources().getColor(android.R.color.white));
            mTryAgainButton.setBackground(backgroundDrawableTryAgainButton);
            mTryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry replays the full show sequence; the request is sent again only when
                    // the zoom-in animation ends.
                    showActivityIndicator();
                }
            });
            // Back-to-menu and cancel behave the same: both only finish the activity with the fade
            // transition.
            mBackToMenuButton = (Button)view.findViewById(R.id.back_to_menu_button);
            GradientDrawable backgroundDrawableBackToMenuButton = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            backgroundDrawableBackToMenuButton.setColor(getResources().getColor(android.R.color.white));
            mBackToMenuButton.setBackground(backgroundDrawableBackToMenuButton);
            mBackToMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            mCancelButton = (Button)view.findViewById(R.id.cancel_button);
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });

            mActivityIndicatorLayout = (RelativeLayout)view.findViewById(R.id.activity_indicator_layout);
            mActivityIndicator = (CircularActivityIndicator)view.findViewById(R.id.circular_activity_indicator);
            // The 8 dp width is converted to pixels so the ring has the same physical thickness on
            // every screen density.
            mActivityIndicator.setForegroundStrokeWidth(DensityHelper.dpToPx(getActivity(), 8));
            mActivityIndicator.setForegroundColor(Color.BLACK);

            mSyncingErrorImageView = (ImageView)view.findViewById(R.id.syncing_error_image_view);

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

            // The panel starts invisible so the zoom-in started from onResume is the first thing
            // shown; the listener at 239 makes it visible when that animation begins.
            mActivityIndicatorLayout.setVisibility(View.INVISIBLE);
            mActivityIndicator.startAnimating();
        }

        /**
         * Implements the onPause() method of the Fragment class
         */
        @Override
        public void onPause() {
            super.onPause();

            // The spinner stops while paused; it is restarted by onStart and again by the zoom-in
            // end callback when onResume replays the show sequence.
            mActivityIndicator.stopAnimating();
        }

        /**
         * Implements the onResume() method of the Fragment class
         */
        @Override
        public void onResume() {
            super.onResume();

            // Every resume starts a new show-and-request cycle, including a return from the
            // background after a failure.
            showActivityIndicator();
        }

        /**
         * Implements the onDestroy() method of the Fragment class
         */
        @Override
        public void onDestroy() {
            // The listener is cleared before super so that a response arriving after destruction
            // is not delivered to this fragment's views.
            Session.getInstance(getActivity()).setOnModelHightlightsRequestListener(null);

            super.onDestroy();
        }

        /**
         * Initialize the action bar
         */
        private void initActionBar() {
            // Get the actionbar that should be already created by the Android system
            ActionBar actionBar = getActivity().getActionBar();
            // The custom view is inflated only when it is missing or lacks the marker id set at
            // 199. An action bar already carrying that id is left as it is, with its existing
            // background and back button.
            if(actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                // This id is the marker the check at 196 looks for, so the same bar is not set up
                // again on a later create.
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.blue_color_16bbff));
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
            Typeface bebasNeueFont = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface vwHeadlineFontSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface vwHeadlineFontBook = FontHelper.getVWHeadlineBook(getActivity());

            mCatalogTitleTextView.setTypeface(bebasNeueFont);
            mSyncingProcessTextView.setTypeface(vwHeadlineFontBook);
            mSyncingProcessErrorTextView.setTypeface(vwHeadlineFontBook);
            mTryAgainButton.setTypeface(vwHeadlineFontSemibold);
            mBackToMenuButton.setTypeface(vwHeadlineFontSemibold);
            mCancelButton.setTypeface(vwHeadlineFontSemibold);
        }

        /**
         * Show the activity indicator (after some animation)
         */
        private void showActivityIndicator() {
            // The progress text replaces the error text right away; only the panels and the error
            // image are animated.
            mSyncingProcessTextView.setVisibility(View.VISIBLE);
            mSyncingProcessErrorTextView.setVisibility(View.INVISIBLE);

            // The three animations built here start together at 285 to 287: the indicator panel
            // zooms in while the buttons panel and error image zoom out.
            Animation zoomAlphaInAnimationActivityIndicatorLayout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
            zoomAlphaInAnimationActivityIndicatorLayout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is switched at the start because the panel may still be INVISIBLE
                    // from onStart or from a previous hide; a view animation alone does not change
                    // visibility.
                    mActivityIndicatorLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mActivityIndicator.startAnimating();

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mActivityIndicatorLayout.getLayoutParams();
                    // Passing 0 to addRule removes the CENTER_HORIZONTAL rule, so from now on the
                    // panel is placed only by its remaining layout rules.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    mActivityIndicatorLayout.setLayoutParams(layoutParams);

                    // The request starts only after the zoom-in finishes, so its callbacks,
                    // including the hide animation on failure, cannot overlap the show animation.
                    requestModelHighlights();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            Animation zoomAlphaOutAnimationButtonsLayout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
            zoomAlphaOutAnimationButtonsLayout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The buttons are hidden at the end of the zoom-out so they stay gone; without
                    // this they would reappear once the animation cleared.
                    mButtonsLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            Animation zoomAlphaOutAnimationSyncingErrorImageView = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
            zoomAlphaOutAnimationSyncingErrorImageView.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSyncingErrorImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            mActivityIndicatorLayout.startAnimation(zoomAlphaInAnimationActivityIndicatorLayout);
            mButtonsLayout.startAnimation(zoomAlphaOutAnimationButtonsLayout);
            mSyncingErrorImageView.startAnimation(zoomAlphaOutAnimationSyncingErrorImageView);
        }

        /**
         * Hide the activity indicator (after some animation)
         */
        private void hideActivityIndicator() {
            // This mirrors showActivityIndicator: the error text replaces the progress text, and
            // the buttons and error image zoom in while the indicator panel zooms out.
            mSyncingProcessTextView.setVisibility(View.INVISIBLE);
            mSyncingProcessErrorTextView.setVisibility(View.VISIBLE);

            Animation zoomAlphaInAnimationButtonsLayout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
            zoomAlphaInAnimationButtonsLayout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The panel is made visible when the zoom-in begins, because the show sequence
                    // left it INVISIBLE at 264.
                    mButtonsLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            Animation zoomAlphaInAnimationSyncingErrorImageView = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
            zoomAlphaInAnimationSyncingErrorImageView.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The error image is made visible for the same reason, after the show sequence
                    // hid it at 278.
                    mSyncingErrorImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            Animation zoomAlphaOutAnimationActivityIndicatorLayout = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
            zoomAlphaOutAnimationActivityIndicatorLayout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    mActivityIndicatorLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            // The bounce interpolator is set only on the two incoming animations; the outgoing
            // indicator panel uses the default one from the resource.
            zoomAlphaInAnimationButtonsLayout.setInterpolator(new BounceInterpolator());
            mButtonsLayout.startAnimation(zoomAlphaInAnimationButtonsLayout);

            zoomAlphaInAnimationSyncingErrorImageView.setInterpolator(new BounceInterpolator());
            mSyncingErrorImageView.startAnimation(zoomAlphaInAnimationSyncingErrorImageView);

            // Nothing is requested after the hide. A new request starts only through Try Again or
            // the next onResume.
            mActivityIndicatorLayout.startAnimation(zoomAlphaOutAnimationActivityIndicatorLayout);
        }

        /**
         * Finish this activity
         */
        private void finishActivity() {
            // overridePendingTransition is called right after finish() so the fade pair replaces
            // the default closing transition.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Request the model hightlights from the API
         */
        private void requestModelHighlights() {
            // The activity is captured once here, while the fragment is attached, and both
            // callbacks use it to override transitions and to finish.
            final CatalogSyncingActivity activity = (CatalogSyncingActivity) getActivity();
            final Session session = Session.getInstance(getActivity());
            // The listener is registered before the request at 428, so a response that arrives at
            // once still finds it.
            session.setOnModelHightlightsRequestListener(new Session.OnModelHightlightsRequestListener() {
                @Override
                public void onModelHightlightsRequestSuccess() {
                    // The initial sync is recorded as done before leaving this screen, whichever
                    // screen comes next.
                    SharedPreferencesHelper.getInstance(getActivity()).setCatalogInitialSyncPerformed(true);

                    Session session = Session.getInstance(getActivity());
                    // Clearing the listener makes this callback one-shot, so a later response
                    // cannot navigate again.
                    session.setOnModelHightlightsRequestListener(null);

                    // Every link in this chain must be non-null. A null list counts as empty: for
                    // example, a list of 0 items opens EmptyCatalogActivity, while a list of 3
                    // opens CatalogActivity or VehicleGalleryActivity depending on the stored
                    // display preference.
                    List<ModelHighlight> modelHighlightList = session.getUser().getOwnedVehicle().getVehicle().getModel().getModelHighlightList();
                    boolean modelHasNewCarDifferences = (modelHighlightList != null && modelHighlightList.size() > 0);

                    if (modelHasNewCarDifferences) {
                        if (SharedPreferencesHelper.getInstance(getActivity()).getShouldDisplayCatalogView()) {
                            Intent intent = new Intent(getActivity(), CatalogActivity.class);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                        else {
                            Intent intent = new Intent(getActivity(), VehicleGalleryActivity.class);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                    else {
                        Intent intent = new Intent(getActivity(), EmptyCatalogActivity.class);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                    // The spinner is stopped before finishing because this fragment's views are
                    // being left.
                    mActivityIndicator.stopAnimating();

                    // Finish the activity
                    activity.finish();
                }

                @Override
                public void onModelHightlightsRequestFail(Exception exception) {
                    Session session = Session.getInstance(getActivity());
                    session.setOnModelHightlightsRequestListener(null);

                    // The message is compared, ignoring case, with the data_discrepancy_error
                    // string resource to decide which branch handles the failure.
                    String exceptionString = exception.getLocalizedMessage();

                    // Discrepancy error
                    if (exceptionString.equalsIgnoreCase(getString(R.string.data_discrepancy_error))) {
                        // On a discrepancy only Back to Menu is offered, a SyncingDialog is shown,
                        // and the stored out-of-sync flag for the model version year is cleared.
                        mSyncingProcessErrorTextView.setText(exception.getLocalizedMessage());

                        mTryAgainButton.setVisibility(View.INVISIBLE);
                        mCancelButton.setVisibility(View.INVISIBLE);
                        mBackToMenuButton.setVisibility(View.VISIBLE);

                        SyncingDialog.newInstance().show(getActivity().getSupportFragmentManager());

                        SharedPreferencesHelper.getInstance(activity.getApplicationContext()).setModelVersionYearIsOutOfSync(false);
                    }
                    // Other request errors
                    else {
                        // For any other error, Try Again and Cancel are offered so the user can
                        // retry or leave, and Back to Menu is hidden.
                        mSyncingProcessErrorTextView.setText(exception.getLocalizedMessage());

                        mTryAgainButton.setVisibility(View.VISIBLE);
                        mCancelButton.setVisibility(View.VISIBLE);
                        mBackToMenuButton.setVisibility(View.INVISIBLE);
                    }

                    // The buttons are configured before this call, so the buttons panel bounces in
                    // already showing the right choices for the error.
                    hideActivityIndicator();
                }
            });
            // The request is fired here; its outcome comes back only through the listener
            // registered above.
            session.requestModelHighlights();
        }
    }
}
