/*
 * Shows a full-screen, dimmed dialog that asks the shared Session for the vehicle profile and
 * reports how the request ended. onCreateDialog builds the window and the back-key handling, and
 * onCreateView inflates the card and wires up its buttons. Each onResume calls
 * showActivityIndicator; when its zoom-in ends, it sets mIsSyncing and calls requestDataSync. The
 * request callback picks Continue or Try again, the matching image and the status text, clears
 * mIsSyncing, and runs hideActivityIndicator to swap the spinner for the buttons. Try again starts
 * the same cycle again, Continue dismisses the dialog, and the back-key listener reads mIsSyncing
 * to decide whether to block dismissal.
 */
package com.meldarel.volkswagen.controllers.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.CircularActivityIndicator;

/**
 * Full-screen dimmed dialog that requests the vehicle profile, shows a spinner meanwhile, then
 * shows a success state with Continue or an error state with Try again. Lint's
 * fragment-constructor check is silenced for this class.
 */
@SuppressLint("ValidFragment")
public class SyncingDialog extends DialogFragment
{

    /* TAG FOR FRAGMENT */
    public static final String DEFAULT_FRAGMENT_TAG = "com.meldarel.volkswagen.controllers.alert_view.syncing_dialog";

    /* LAYOUT ELEMENTS */
    private LinearLayout mContentLayout;
    /**
     * View references filled in by onCreateView; the lifecycle methods and animation callbacks
     * assume they are set, so none of them may run before the view exists.
     */
    private TextView mTitleTextView;
    private TextView mSyncingProcessTextView;
    private TextView mSyncingProcessStatusTextView;
    private CircularActivityIndicator mActivityIndicator;
    private RelativeLayout mButtonsLayout;
    private Button mTryAgainButton;
    private Button mContinueButton;
    private RelativeLayout mActivityIndicatorLayout;
    private RelativeLayout mSyncingStatusImagesLayout;
    private ImageView mDataSyncingErrorImageView;
    private ImageView mDataSyncingSuccededImageView;

    /* DIALOG ATTRIBUTES */
    private boolean mIsSyncing;

    /* -------------------------------- LIFE CYCLE METHODS ------------------------------- */

    public static SyncingDialog newInstance() {

        // No arguments bundle is attached, so a recreated instance needs nothing restored beyond
        // its views.
        SyncingDialog dialogInstance = new SyncingDialog();

        return dialogInstance;

    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay public and take no parameters.
     */
    public SyncingDialog(){ super(); }

    /**
     * Builds a plain, title-less Dialog whose content is an empty full-screen RelativeLayout; the
     * visible card comes from onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceStated) {

        // Create a background RelativeLayout for the AlertDialog
        RelativeLayout alertLayout = new RelativeLayout(getActivity());
        alertLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(alertLayout);
        ColorDrawable backgroundColor = new ColorDrawable(Color.BLACK);
        // ColorDrawable alpha runs from 0 to 255, so 63 gives a black overlay at about 25% opacity
        // over the activity.
        backgroundColor.setAlpha(63);
        alertDialog.getWindow().setBackgroundDrawable(backgroundColor);

        // The window is stretched to match the parent so the dim overlay covers the whole screen
        // rather than wrapping the card.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.GWAlertDialogAnimation;
        // Touches outside the card never dismiss it; the only ways out are the back key when not
        // syncing, and Continue.
        alertDialog.setCanceledOnTouchOutside(false);

        // Returning true consumes the key, so back is swallowed while mIsSyncing is true;
        // returning false lets the dialog's default back handling run.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                boolean result;

                // The back key is consumed while a sync is in progress
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    // mIsSyncing becomes true only when the indicator's zoom-in ends, so a back
                    // press during that animation, or after a result arrives, is not consumed.
                    result = mIsSyncing;
                } else {
                    result = false;
                }

                return result;
            }
        });

        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStated) {

        // Inflates the card layout with the supplied container as root; the return value becomes
        // the dialog's content view.
        View customAlertLayout = inflater.inflate(R.layout.fragment_syncing_dialog, container);

        /* ELEMENTS INITIALIZATION */
        mContentLayout = (LinearLayout) customAlertLayout.findViewById(R.id.content_layout);
        // mutate() gives this drawable its own state, so setting its colour does not change other
        // drawables loaded from shape_rounded_rect; each background below gets its own mutated
        // copy.
        GradientDrawable contentLayoutBackground = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
        contentLayoutBackground.setColor(Color.WHITE);
        mContentLayout.setBackground(contentLayoutBackground);
        mTitleTextView = (TextView) customAlertLayout.findViewById(R.id.title_text_view);
        mSyncingProcessTextView = (TextView) customAlertLayout.findViewById(R.id.syncing_process_text_view);
        mSyncingProcessStatusTextView = (TextView) customAlertLayout.findViewById(R.id.syncing_process_status_text_view);
        mButtonsLayout = (RelativeLayout) customAlertLayout.findViewById(R.id.buttons_layout);
        mContinueButton = (Button) customAlertLayout.findViewById(R.id.continue_button);
        GradientDrawable continueButtonBackground = (GradientDrawable)getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
        continueButtonBackground.setColor(getResources().getColor(R.color.blue_color_16bbff));
        mContinueButton.setBackground(continueButtonBackground);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is shown only after a successful sync, and it simply dismisses the
                // dialog.
                hide();
            }
        });
        mTryAgainButton = (Button)customAlertLayout.findViewById(R.id.try_again_button);

        GradientDrawable tryAgainButtonBackground = (GradientDrawable)getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
        tryAgainButtonBackground.setColor(getResources().getColor(R.color.blue_color_16bbff));
        mTryAgainButton.setBackground(tryAgainButtonBackground);

        mTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again restarts the full cycle: spinner in, buttons and status out, then a
                // new request when the zoom-in ends.
                showActivityIndicator();
            }
        });
        mActivityIndicatorLayout = (RelativeLayout) customAlertLayout.findViewById(R.id.activity_indicator_layout);
        mActivityIndicator = (CircularActivityIndicator) customAlertLayout.findViewById(R.id.circular_activity_indicator);
        // Converts 8 dp to pixels for the current screen density before passing it as the stroke
        // width.
        mActivityIndicator.setForegroundStrokeWidth(DensityHelper.dpToPx(getActivity(), 8));
        mActivityIndicator.setForegroundColor(getActivity().getResources().getColor(R.color.blue_color_16bbff));
        mSyncingStatusImagesLayout = (RelativeLayout) customAlertLayout.findViewById(R.id.syncing_status_images_layout);
        mDataSyncingErrorImageView = (ImageView) customAlertLayout.findViewById(R.id.syncing_error_image_view);
        mDataSyncingSuccededImageView = (ImageView) customAlertLayout.findViewById(R.id.syncing_succeed_image_view);


        initFonts();

        return customAlertLayout;

    }

    /**
     * onStart runs before onResume, so the indicator layout is hidden and already spinning when
     * showActivityIndicator zooms it into view.
     */
    @Override
    public void onStart() {
        super.onStart();
        mActivityIndicatorLayout.setVisibility(View.INVISIBLE);
        mActivityIndicator.startAnimating();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner while the dialog is paused; onResume starts it again through
        // showActivityIndicator.
        mActivityIndicator.stopAnimating();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including one after a pause, starts a new vehicle-profile request once the
        // zoom-in animation finishes.
        showActivityIndicator();
    }

    /* -------------------------------- END LIFE CYCLE METHODS ------------------------------- */

    /* -------------------------------- PRIVATE HELPER METHODS -------------------------------- */

    private void initFonts(){
        // Three weights of the same family: black for the title, semibold for both buttons, book
        // for the two process texts.
        Typeface blackHeadLineFont = FontHelper.getVWHeadlineBlack(getActivity());
        Typeface semiboldHeadLineFont = FontHelper.getVWHeadlineSemibold(getActivity());
        Typeface bookHeadLineFont = FontHelper.getVWHeadlineBook(getActivity());

        mTryAgainButton.setTypeface(semiboldHeadLineFont);
        mContinueButton.setTypeface(semiboldHeadLineFont);

        mTitleTextView.setTypeface(blackHeadLineFont);
        mSyncingProcessTextView.setTypeface(bookHeadLineFont);
        mSyncingProcessStatusTextView.setTypeface(bookHeadLineFont);

    }

    /**
     * Switches to the syncing state by running three animations at once: the indicator zooms in
     * while the buttons and status images zoom out. The request is started only from the zoom-in's
     * end callback, so the animation always finishes before the network call begins.
     */
    private void showActivityIndicator(){

        mSyncingProcessTextView.setVisibility(View.VISIBLE);
        // The status line stays hidden while syncing; the request callback later sets its text and
        // hideActivityIndicator makes it visible.
        mSyncingProcessStatusTextView.setVisibility(View.INVISIBLE);

        Animation showIndicatorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
        showIndicatorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // The layout is made visible when the animation starts, because it was left
                // INVISIBLE by onStart or by a previous hideActivityIndicator.
                mActivityIndicatorLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mActivityIndicator.startAnimating();
                RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams)mActivityIndicatorLayout.getLayoutParams();
                // A rule value of 0 removes CENTER_HORIZONTAL from the layout params, and
                // setLayoutParams applies the changed params.
                indicatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                mActivityIndicatorLayout.setLayoutParams(indicatorLayoutParams);

                // The flag is set before the request so the back key is blocked from this point
                // until a callback clears it.
                mIsSyncing = true;
                requestDataSync();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation hideButtonsAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
        hideButtonsAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the zoom-out ends, the buttons are made INVISIBLE so they cannot be tapped
                // while the request runs.
                mButtonsLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation hideStatusLayoutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
        hideStatusLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSyncingStatusImagesLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // All three animations start together; only the first one's end callback drives the
        // request.
        mActivityIndicatorLayout.startAnimation(showIndicatorAnimation);
        mButtonsLayout.startAnimation(hideButtonsAnimation);
        mSyncingStatusImagesLayout.startAnimation(hideStatusLayoutAnimation);

    }

    /**
     * Inverse of showActivityIndicator, run from the request callbacks: the buttons and status
     * images bounce in while the indicator zooms out.
     */
    private void hideActivityIndicator(){

        mSyncingProcessTextView.setVisibility(View.INVISIBLE);
        // The status text was already set by the calling callback before this method runs.
        mSyncingProcessStatusTextView.setVisibility(View.VISIBLE);

        Animation showButtonsAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
        showButtonsAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Made visible at animation start so the bounce-in is drawn; which button shows
                // was decided by the caller.
                mButtonsLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation showStatusLayoutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
        showStatusLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mSyncingStatusImagesLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation hideIndicatorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
        hideIndicatorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The indicator layout is hidden only after its zoom-out completes; the spinner
                // itself keeps animating until onPause.
                mActivityIndicatorLayout.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // BounceInterpolator makes the zoom-in overshoot and settle, applied to both the buttons
        // and the status images.
        showButtonsAnimation.setInterpolator(new BounceInterpolator());
        mButtonsLayout.startAnimation(showButtonsAnimation);

        showStatusLayoutAnimation.setInterpolator(new BounceInterpolator());
        mSyncingStatusImagesLayout.startAnimation(showStatusLayoutAnimation);

        mActivityIndicatorLayout.startAnimation(hideIndicatorAnimation);


    }

    /**
     * Registers a one-shot listener on the per-activity Session and then fires
     * requestVehicleProfile. Each callback unregisters itself first, so later responses from the
     * same Session do not reach this dialog.
     */
    private void requestDataSync(){

        final Session session = Session.getInstance(getActivity());

        session.setOnVehicleProfileRequestListener(new Session.OnVehicleProfileRequestListener() {
            @Override
            public void onVehicleProfileRequestSuccess() {

                session.setOnVehicleProfileRequestListener(null);

                // Only the success path marks the vehicle data as in sync; a failure leaves the
                // stored flag unchanged.
                SharedPreferencesHelper.getInstance(getActivity()).setVehicleDataIsOutOfSync(false);
                // If the fragment has been detached while the request was running, the view
                // updates and the state change are skipped.
                if (getActivity() == null) {
                    return;
                }

                // Success state: Continue and the success image are shown, Try again and the error
                // image are hidden.
                mTryAgainButton.setVisibility(View.INVISIBLE);
                mContinueButton.setVisibility(View.VISIBLE);
                mDataSyncingErrorImageView.setVisibility(View.INVISIBLE);
                mDataSyncingSuccededImageView.setVisibility(View.VISIBLE);

                mSyncingProcessStatusTextView.setText(R.string.car_syncing_successfully_done);

                // The flag is cleared before the buttons animate in, so back works again as soon
                // as the result is shown.
                mIsSyncing = false;
                hideActivityIndicator();

            }

            @Override
            public void onVehicleProfileRequestFail(Exception e) {

                session.setOnVehicleProfileRequestListener(null);
                if (getActivity() == null) {
                    return;
                }

                // Failure state: Try again and the error image are shown; the exception itself is
                // not used.
                mTryAgainButton.setVisibility(View.VISIBLE);
                mContinueButton.setVisibility(View.INVISIBLE);
                mDataSyncingErrorImageView.setVisibility(View.VISIBLE);
                mDataSyncingSuccededImageView.setVisibility(View.INVISIBLE);

                mSyncingProcessStatusTextView.setText(R.string.an_error_ocurred_while_updating_your_info);

                mIsSyncing = false;

                hideActivityIndicator();

            }
        });

        // Called after the listener is registered, so a response that comes back immediately still
        // finds it.
        session.requestVehicleProfile();

    }

    /**
     * Same request and success/failure view handling as requestDataSync, except that it updates
     * the views without first checking getActivity().
     */
    private void requestSelectAuto(){

        final Session session = Session.getInstance(getActivity());

        session.setOnVehicleProfileRequestListener(new Session.OnVehicleProfileRequestListener() {
            @Override
            public void onVehicleProfileRequestSuccess() {

                // The listener is removed before any view work so this callback runs once per
                // request.
                session.setOnVehicleProfileRequestListener(null);

                // Marks the vehicle data as synced in the shared preferences

                SharedPreferencesHelper.getInstance(getActivity()).setVehicleDataIsOutOfSync(false);

                mTryAgainButton.setVisibility(View.INVISIBLE);
                mContinueButton.setVisibility(View.VISIBLE);
                mDataSyncingErrorImageView.setVisibility(View.INVISIBLE);
                mDataSyncingSuccededImageView.setVisibility(View.VISIBLE);

                mSyncingProcessStatusTextView.setText(R.string.car_syncing_successfully_done);

                // Clears the back-key block and animates the result into view.
                mIsSyncing = false;
                hideActivityIndicator();

            }

            @Override
            public void onVehicleProfileRequestFail(Exception e) {

                // Removed first, as in the success path, before the failure state is shown.
                session.setOnVehicleProfileRequestListener(null);

                mTryAgainButton.setVisibility(View.VISIBLE);
                mContinueButton.setVisibility(View.INVISIBLE);
                mDataSyncingErrorImageView.setVisibility(View.VISIBLE);
                mDataSyncingSuccededImageView.setVisibility(View.INVISIBLE);

                mSyncingProcessStatusTextView.setText(R.string.an_error_ocurred_while_updating_your_info);

                mIsSyncing = false;

                hideActivityIndicator();

            }
        });

        // Fires the request after the listener is in place.
        session.requestVehicleProfile();

    }

    /* -------------------------------- PUBLIC METHODS ---------------------------------------- */

    public void show(FragmentManager fragmentManager){

        // Shows the dialog under DEFAULT_FRAGMENT_TAG. Any exception from show is discarded, for
        // example the IllegalStateException a fragment transaction throws after the manager has
        // saved its state; in that case the dialog simply does not appear.
        try {

            show(fragmentManager, (String) DEFAULT_FRAGMENT_TAG);

        } catch(Exception e){

        }

    }

    /**
     * Public wrapper around dismiss(), also used by the Continue button.
     */
    public void hide(){

        dismiss();

    }

    /* -------------------------------- NESTED CLASSES ---------------------------------------- */

    public interface ActivityIndicatorDialogListener{

        public void onActivityIndicatorDialogResumed();

    }

}
