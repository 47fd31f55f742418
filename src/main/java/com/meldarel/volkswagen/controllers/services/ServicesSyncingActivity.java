/*
 * Downloads vehicle services data in two steps behind an animated progress screen, then opens the
 * services screen when both steps succeed. The activity only hosts CatalogSyncingFragment, and
 * that fragment's onResume starts the flow: showActivityIndicator zooms the spinner in, and when
 * that animation ends it calls requestVehicleServices, whose success calls
 * requestVehicleComponentsServices. If the first request fails, a non-cancelable dialog appears
 * and a restart of this activity is queued on mDialogHandler to run ten seconds later. If the
 * second request fails, hideActivityIndicator replaces the spinner with an error image and a set
 * of buttons chosen by the error text. mRestartRunnable links that first failure path to onPause
 * and onResume, so a restart that a pause cancelled still happens on the next resume.
 */
package com.meldarel.volkswagen.controllers.services;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialog;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialogAuto;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.CircularActivityIndicator;

/**
 * Host activity whose single fragment does all the syncing work; the activity itself only adds the
 * back-key behaviour at the bottom.
 */
public class ServicesSyncingActivity extends SingleFragmentActivity
{
    /**
     * Returns a new fragment on each call and passes it no arguments, so every sync starts from
     * its default state.
     */
    @Override
    protected Fragment createFragment()
    {
        return new CatalogSyncingFragment();
    }

    /**
     * The fragment is a public static nested class so the fragment manager can re-create it; it
     * calls the activity through getActivity (finish, getFragmentManager, overridePendingTransition).
     */
    @SuppressLint ("ValidFragment")
    public static class CatalogSyncingFragment extends Fragment
    {
        // The no-argument Handler binds to the looper of the thread that builds the fragment,
        // which is the thread the delayed restart later runs on; onPause clears it and onResume
        // reuses it.
        private final Handler       mDialogHandler = new Handler();
        // Stays null until the first request fails and is never reset here, so from then on every
        // onResume posts the restart instead of starting a new sync.
        private Runnable            mRestartRunnable;
        private Button              mTryAgainButton;
        private Button              mBackToMenuButton;
        private Button              mCancelButton;
        private TextView            mServicesTitleTextView;
        private TextView            mSyncingProcessTextView;
        private TextView            mSyncingProcessErrorTextView;
        private RelativeLayout      mActivityIndicatorLayout;
        private CircularActivityIndicator mActivityIndicator;
        private ImageView           mSyncingErrorImageView;
        private RelativeLayout      mButtonsLayout;
        private LinearLayout        mContent;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            initActionBar();
        }

        @Override
        public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_services_syncing, container, false);

            mServicesTitleTextView = (TextView) rootView.findViewById(R.id.services_title_text_view);
            mSyncingProcessTextView = (TextView) rootView.findViewById(R.id.syncing_process_text_view);
            mSyncingProcessErrorTextView = (TextView) rootView.findViewById(R.id.syncing_process_error_text_view);
            mButtonsLayout = (RelativeLayout) rootView.findViewById(R.id.buttons_layout);
            mTryAgainButton = (Button) rootView.findViewById(R.id.try_again_button);

            // mutate() gives this button its own copy of the drawable state, so setting the colour
            // here does not change other users of shape_rounded_rect; the same is done separately
            // for the back-to-menu button.
            GradientDrawable tryAgainButtonDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            tryAgainButtonDrawable.setColor(getResources().getColor(android.R.color.white));
            mTryAgainButton.setBackground(tryAgainButtonDrawable);
            mTryAgainButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Retrying restarts the whole chain from the first request, because
                    // showActivityIndicator ends by calling requestVehicleServices.
                    showActivityIndicator();
                }
            });

            mBackToMenuButton = (Button) rootView.findViewById(R.id.back_to_menu_button);
            GradientDrawable backToMenuButtonDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            backToMenuButtonDrawable.setColor(getResources().getColor(android.R.color.white));
            mBackToMenuButton.setBackground(backToMenuButtonDrawable);
            mBackToMenuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // Relaunches this same activity with CLEAR_TOP and then finishes the current
                    // instance, so the sync runs again with a new fragment and a null
                    // mRestartRunnable.
                    Intent intent = new Intent(getContext(), ServicesSyncingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            mCancelButton = (Button) rootView.findViewById(R.id.cancel_button);
            mCancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finishActivity();
                }
            });

            mActivityIndicatorLayout = (RelativeLayout) rootView.findViewById(R.id.activity_indicator_layout);
            mContent = (LinearLayout) rootView.findViewById(R.id.content_layout_all);
            mActivityIndicator = (CircularActivityIndicator) rootView.findViewById(R.id.circular_activity_indicator);
            // The 8 is in dp; DensityHelper turns it into pixels before it reaches the indicator.
            mActivityIndicator.setForegroundStrokeWidth(DensityHelper.dpToPx(getActivity(), 8));
            mActivityIndicator.setForegroundColor(Color.BLACK);
            mSyncingErrorImageView = (ImageView) rootView.findViewById(R.id.syncing_error_image_view);

            initFonts();

            return rootView;
        }

        @Override
        public void onStart()
        {
            super.onStart();

            // Starts the indicator layout hidden, so the zoom-in started from onResume reveals it;
            // that animation's onAnimationStart makes it visible again.
            mActivityIndicatorLayout.setVisibility(View.INVISIBLE);
            mActivityIndicator.startAnimating();
        }

        @Override
        public void onPause()
        {
            super.onPause();

            mActivityIndicator.stopAnimating();
            // Passing null removes every pending callback and message, including a queued
            // ten-second restart; mRestartRunnable keeps its reference so onResume can post it
            // again.
            mDialogHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onResume()
        {
            super.onResume();

            // A restart that was pending when the screen paused runs now.
            if (mRestartRunnable != null)
            {
                // Posted with no delay, so after a pause the restart runs at once instead of
                // waiting out what was left of the ten seconds; the return stops a second sync
                // from starting alongside it.
                mDialogHandler.post(mRestartRunnable);
                return;
            }
            showActivityIndicator();
        }

        private void initActionBar()
        {
            ActionBar actionBar = getActivity().getActionBar();

            // Installs the custom bar only when the current custom view is missing or lacks the
            // marker id set below, so a bar that is already in place is not inflated again.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application)
            {
                // Add application action bar
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.blue_color_16bbff));

                ImageButton leftImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_dark));

                leftImageButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity, then MainActivity is started; onBackPressed
                        // follows the same path.
                        getActivity().finishAffinity();
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }
        }

        private void initFonts()
        {
            Typeface headlineBlackTypeface = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface headlineSemiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface headlineBookTypeface = FontHelper.getVWHeadlineBook(getActivity());

            mServicesTitleTextView.setTypeface(headlineBlackTypeface);
            mSyncingProcessTextView.setTypeface(headlineBookTypeface);
            mSyncingProcessErrorTextView.setTypeface(headlineBookTypeface);
            mTryAgainButton.setTypeface(headlineSemiboldTypeface);
            mBackToMenuButton.setTypeface(headlineSemiboldTypeface);
            mCancelButton.setTypeface(headlineSemiboldTypeface);
        }

        // The three animations start together, and only the indicator's onAnimationEnd sends the
        // network request, so syncing begins after the zoom-in finishes, not when the method
        // returns.
        private void showActivityIndicator()
        {
            mSyncingProcessTextView.setVisibility(View.VISIBLE);
            mSyncingProcessErrorTextView.setVisibility(View.INVISIBLE);

            // Show activity indicator
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    mActivityIndicatorLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mActivityIndicator.startAnimating();

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mActivityIndicatorLayout.getLayoutParams();
                    // A value of 0 removes the CENTER_HORIZONTAL rule from the indicator layout
                    // once it has zoomed in.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    mActivityIndicatorLayout.setLayoutParams(layoutParams);

                    requestVehicleServices();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            // Hide 'Try Again', 'Back to Menu' and 'Cancel' buttons
            Animation buttonsAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
            buttonsAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mButtonsLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            // Hide error view
            Animation errorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
            errorAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mSyncingErrorImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            mActivityIndicatorLayout.startAnimation(animation);
            mButtonsLayout.startAnimation(buttonsAnimation);
            mSyncingErrorImageView.startAnimation(errorAnimation);
        }

        // Does the reverse of showActivityIndicator: the buttons and error image bounce in while
        // the indicator zooms out and ends up INVISIBLE.
        private void hideActivityIndicator()
        {
            mSyncingProcessTextView.setVisibility(View.INVISIBLE);
            mSyncingProcessErrorTextView.setVisibility(View.VISIBLE);

            // Show 'Try Again', 'Back to Menu' and 'Cancel' buttons
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
            // The listener makes the buttons visible when the animation starts; which of the three
            // buttons show was already set by the caller.
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    mButtonsLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            // Show error view
            Animation errorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
            errorAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    mSyncingErrorImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            // Hide activity indicator
            Animation indicatorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
            indicatorAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mActivityIndicatorLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            // Start bounce animation
            animation.setInterpolator(new BounceInterpolator());
            mButtonsLayout.startAnimation(animation);

            errorAnimation.setInterpolator(new BounceInterpolator());
            mSyncingErrorImageView.startAnimation(errorAnimation);

            mActivityIndicatorLayout.startAnimation(indicatorAnimation);
        }

        // The fade transition is set right after finish so it applies to this activity's exit.
        private void finishActivity()
        {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        // First step of the chain: on success it moves to the components request; on failure it
        // shows the automatic dialog and schedules a restart of the whole screen.
        private void requestVehicleServices()
        {
            Session.getInstance(getActivity()).requestVehicleServices(new Session.OnVehicleServicesRequestListener()
            {
                @Override
                public void onRequestVehicleServicesSuccess()
                {
                    requestVehicleComponentsServices();
                }

                @Override
                public void onRequestVehicleServicesFail(Exception exception)
                {
                    // The callback can arrive after the fragment has detached, when getActivity
                    // returns null and the steps below would fail.
                    if (getActivity() == null)
                    {
                        return;
                    }
                    // Hide content layout
                    mContent.setVisibility(View.INVISIBLE);

                    // Show the syncing dialog, then restart this activity after a delay
                    final Handler dialogHandler = mDialogHandler;
                    final SyncingDialogAuto syncingDialog = SyncingDialogAuto.newInstance();
                    syncingDialog.setCancelable(false);
                    syncingDialog.show(getFragmentManager());

                    // Clears the out-of-sync flag in preferences before the restart is scheduled.
                    SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).setModelVersionYearIsOutOfSync(false);

                    mRestartRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Closes the dialog before the activity is relaunched with CLEAR_TOP
                            // and the current one finishes.
                            syncingDialog.hide();

                            Intent intent = new Intent(getContext(), ServicesSyncingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            getActivity().finish();
                        }
                    };
                    // 10000 ms is 10 seconds; if the screen pauses before then, onPause drops the
                    // post and onResume posts the same runnable again.
                    dialogHandler.postDelayed(mRestartRunnable, 10000L);
                }
            });
        }

        private void requestVehicleComponentsServices()
        {
            Session.getInstance(getActivity()).requestVehicleComponentsServices(new Session.OnVehicleComponentsServicesRequestListener()
            {
                @Override
                public void onVehicleComponentsServicesRequestSuccess()
                {
                    // Records in preferences that the first full sync has finished, so later code
                    // can tell it happened.
                    SharedPreferencesHelper.getInstance(getActivity()).setServicesInitialSyncPerformed(true);
                    if (getActivity() == null)
                    {
                        return;
                    }
                    // If starting ServicesActivity (launched with NEW_TASK) throws, the catch
                    // still finishes this activity, so the user does not stay on the syncing
                    // screen.
                    try {
                        finishActivity();

                        Intent intent = new Intent(getContext(), ServicesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);
                    } catch (Exception exception) {
                        finishActivity();
                    }
                    // The steps after the try run on both paths: they set the fade, stop the
                    // spinner and call finish again.
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    mActivityIndicator.stopAnimating();

                    getActivity().finish();
                }

                @Override
                public void onVehicleComponentsServicesRequestFail(Exception exception)
                {
                    if (getActivity() == null)
                    {
                        return;
                    }
                    // The branch depends on an exact text match, ignoring case, between the
                    // exception message and the data_discrepancy_error string resource.
                    if (exception.getLocalizedMessage().equalsIgnoreCase(getString(R.string.data_discrepancy_error)))
                    {
                        mSyncingProcessErrorTextView.setText(exception.getLocalizedMessage());

                        // For a data discrepancy only the back-to-menu button is shown, and
                        // pressing it relaunches this screen to sync again; Try Again and Cancel
                        // are hidden.
                        mTryAgainButton.setVisibility(View.INVISIBLE);
                        mCancelButton.setVisibility(View.INVISIBLE);
                        mBackToMenuButton.setVisibility(View.VISIBLE);

                        // This dialog, unlike the automatic one, is not made non-cancelable and
                        // schedules no restart.
                        SyncingDialog syncingDialog = SyncingDialog.newInstance();
                        syncingDialog.show(getFragmentManager());

                        SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).setModelVersionYearIsOutOfSync(false);
                    }
                    else
                    {
                        // For any other error the message text is shown, and the user can retry or
                        // cancel; the back-to-menu button is hidden.
                        mSyncingProcessErrorTextView.setText(exception.getLocalizedMessage());

                        mTryAgainButton.setVisibility(View.VISIBLE);
                        mCancelButton.setVisibility(View.VISIBLE);
                        mBackToMenuButton.setVisibility(View.INVISIBLE);
                    }
                    // Both branches end here, so the error image and the chosen buttons bounce in
                    // while the spinner zooms out.
                    hideActivityIndicator();
                }
            });
        }
    }

    /**
     * Runs the default back handling, sets a fade, closes the affinity's activities and opens
     * MainActivity with CLEAR_TOP, the same as the action bar's left button.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finishAffinity();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
