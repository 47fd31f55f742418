/*
 * Shows a full-screen modal dialog that syncs the vehicle profile automatically as soon as it
 * appears, showing a spinning activity indicator while the request runs. The lifecycle drives the
 * flow: onCreateDialog builds the translucent window, onCreateView binds the views, onStart hides
 * and starts the indicator, and onResume plays the show animation, whose end starts the request
 * through the shared Session. Session reports back through a one-shot listener that updates the
 * status images and the mIsSyncing flag. The back-key handler reads that flag to decide whether
 * the dialog may be dismissed.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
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
 * Modal sync dialog whose views and sync state live in the fields below, filled in onCreateView
 * and changed by the animation and Session callbacks.
 */
@SuppressLint("ValidFragment")
public class SyncingDialogAuto extends DialogFragment {

    /**
     * Tag used by show(FragmentManager), so the host can look up a running instance with
     * findFragmentByTag.
     */
    public static final String DEFAULT_FRAGMENT_TAG = "com.meldarel.volkswagen.controllers.alert_view.syncing_dialog";

    private LinearLayout mContentLayout;
    private TextView mTitleTextView;
    private RelativeLayout mButtonsLayout;
    private RelativeLayout mActivityIndicatorLayout;
    private CircularActivityIndicator mActivityIndicator;
    private ImageView mDataSyncingErrorImageView;
    private ImageView mDataSyncingSuccededImageView;
    private RelativeLayout mSyncingStatusImagesLayout;
    private TextView mSyncingProcessTextView;
    private TextView mSyncingProcessStatusTextView;

    /**
     * True from the end of the indicator's zoom-in until Session reports success or failure; only
     * the back-key listener reads it.
     */
    private boolean mIsSyncing;

    /**
     * Instances are created through newInstance(); the system uses this constructor to re-create one.
     */
    public SyncingDialogAuto() {
    }

    /**
     * Builds an instance with no arguments; the dialog reads no Bundle, so nothing has to be set
     * before show.
     */
    public static SyncingDialogAuto newInstance() {
        SyncingDialogAuto syncingDialog = new SyncingDialogAuto();
        return syncingDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Empty full-screen root; the real content comes from onCreateView, which DialogFragment
        // installs in place of this placeholder.
        RelativeLayout fRelativeLayout = new RelativeLayout(getActivity());
        fRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(fRelativeLayout);
        ColorDrawable d = new ColorDrawable(Color.BLACK);
        // Alpha 63 of 255 gives a black scrim of about 25 percent opacity, so the screen behind
        // stays visible but dimmed.
        d.setAlpha(63);
        myDialog.getWindow().setBackgroundDrawable(d);

        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.getWindow().getAttributes().windowAnimations = R.style.GWAlertDialogAnimation;
        // Touches outside cannot cancel the dialog, so the back key is the only user path to
        // dismiss it.
        myDialog.setCanceledOnTouchOutside(false);
        // Returning true consumes the back press and keeps the dialog open; returning false lets
        // the dialog's default handling cancel it. Other keys always fall through.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Block the back key while a sync is running
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return mIsSyncing;
                else
                    return false;
            }
        });

        return myDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fViewInflater = inflater.inflate(R.layout.fragment_syncing_dialog_auto, container);
        mContentLayout = (LinearLayout) fViewInflater.findViewById(R.id.content_layout);
        // mutate() gives this view its own drawable state, so setting it white does not recolour
        // other views that use shape_rounded_rect.
        GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
        shape.setColor(0xFFFFFFFF);
        mContentLayout.setBackground(shape);
        mTitleTextView = (TextView) fViewInflater.findViewById(R.id.title_text_view);
        mSyncingProcessTextView = (TextView) fViewInflater.findViewById(R.id.syncing_process_text_view);
        mSyncingProcessStatusTextView = (TextView) fViewInflater.findViewById(R.id.syncing_process_status_text_view);
        mButtonsLayout = (RelativeLayout) fViewInflater.findViewById(R.id.buttons_layout);
        mActivityIndicatorLayout = (RelativeLayout) fViewInflater.findViewById(R.id.activity_indicator_layout);
        mActivityIndicator = (CircularActivityIndicator) fViewInflater.findViewById(R.id.circular_activity_indicator);
        // The indicator stroke is 8 dp, converted to pixels for the current screen density.
        mActivityIndicator.setForegroundStrokeWidth(DensityHelper.dpToPx(getActivity(), 8));
        mActivityIndicator.setForegroundColor(getActivity().getResources().getColor(R.color.blue_color_16bbff));
        mSyncingStatusImagesLayout = (RelativeLayout) fViewInflater.findViewById(R.id.syncing_status_images_layout);
        mDataSyncingErrorImageView = (ImageView) fViewInflater.findViewById(R.id.syncing_error_image_view);
        mDataSyncingSuccededImageView = (ImageView) fViewInflater.findViewById(R.id.syncing_succeed_image_view);

        // Must run after the findViewById calls above, because it dereferences the title and
        // process text views.
        initFonts();

        return fViewInflater;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts hidden so the zoom-in in showActivityIndicator, which runs from onResume right
        // after this, is what makes it appear.
        mActivityIndicatorLayout.setVisibility(View.INVISIBLE);
        mActivityIndicator.startAnimating();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Animation stops while the dialog is paused; onResume restarts it through the show
        // sequence.
        mActivityIndicator.stopAnimating();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the background replays the show animation and
        // issues a new sync request.
        showActivityIndicator();
    }

    private void initFonts() {
        Typeface vwHeadlineBlack = FontHelper.getVWHeadlineBlack(getActivity());
        FontHelper.getVWHeadlineSemibold(getActivity());
        Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

        mTitleTextView.setTypeface(vwHeadlineBlack);
        mSyncingProcessTextView.setTypeface(vwHeadlineBook);
        mSyncingProcessStatusTextView.setTypeface(vwHeadlineBook);
    }

    /**
     * Switches to the "syncing" state: the process label shows, the indicator zooms in, and the
     * buttons and status images zoom out. The sync itself starts only when the indicator's zoom-in
     * ends.
     */
    private void showActivityIndicator() {
        mSyncingProcessTextView.setVisibility(View.VISIBLE);
        mSyncingProcessStatusTextView.setVisibility(View.INVISIBLE);
        Animation zoomAlphaInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
        zoomAlphaInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mActivityIndicatorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mActivityIndicator.startAnimating();
                RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) mActivityIndicatorLayout.getLayoutParams();
                // With RelativeLayout, addRule with 0 turns off the CENTER_HORIZONTAL rule that
                // the layout may set on the indicator.
                fParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                mActivityIndicatorLayout.setLayoutParams(fParams);
                // The flag is raised before the request goes out, so the back key is blocked for
                // the whole request but not during the zoom-in.
                mIsSyncing = true;
                requestDataSync();
            }
        });
        Animation zoomAlphaOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
        zoomAlphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The zoom-out only fades the view visually; setting INVISIBLE afterwards keeps it
                // hidden once the animation is cleared.
                mButtonsLayout.setVisibility(View.INVISIBLE);
            }
        });
        Animation zoomAlphaOutAnimation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
        zoomAlphaOutAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mSyncingStatusImagesLayout.setVisibility(View.INVISIBLE);
            }
        });
        mActivityIndicatorLayout.startAnimation(zoomAlphaInAnimation);
        mButtonsLayout.startAnimation(zoomAlphaOutAnimation);
        mSyncingStatusImagesLayout.startAnimation(zoomAlphaOutAnimation2);
    }

    /**
     * Reverse of showActivityIndicator: the status label, buttons and result images bounce back in
     * while the indicator zooms out. It is called from the requestSelectAuto callbacks.
     */
    private void hideActivityIndicator() {
        mSyncingProcessTextView.setVisibility(View.INVISIBLE);
        mSyncingProcessStatusTextView.setVisibility(View.VISIBLE);
        Animation zoomAlphaInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
        zoomAlphaInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mButtonsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        Animation zoomAlphazoomAlphaInAnimationOut2 = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_in);
        zoomAlphazoomAlphaInAnimationOut2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mSyncingStatusImagesLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        Animation zoomAlphaOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_alpha_out);
        zoomAlphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mActivityIndicatorLayout.setVisibility(View.INVISIBLE);
            }
        });
        // BounceInterpolator makes the incoming views overshoot and settle rather than grow
        // smoothly.
        zoomAlphaInAnimation.setInterpolator(new BounceInterpolator());
        mButtonsLayout.startAnimation(zoomAlphaInAnimation);
        zoomAlphazoomAlphaInAnimationOut2.setInterpolator(new BounceInterpolator());
        mSyncingStatusImagesLayout.startAnimation(zoomAlphazoomAlphaInAnimationOut2);
        mActivityIndicatorLayout.startAnimation(zoomAlphaOutAnimation);
    }

    /**
     * Registers a listener on the shared Session, then asks it for the vehicle profile. Either
     * outcome clears mIsSyncing and shows exactly one of the two result images. The indicator is
     * left as it is.
     */
    private void requestDataSync() {
        final Session session = Session.getInstance(getActivity());
        // The listener is set before requestVehicleProfile, so it is in place whichever way the
        // result arrives.
        session.setOnVehicleProfileRequestListener(new Session.OnVehicleProfileRequestListener() {

            @Override
            public void onVehicleProfileRequestSuccess() {
                // Unregisters first, so later profile responses triggered elsewhere do not reach
                // this dialog's views.
                session.setOnVehicleProfileRequestListener(null);
                // Only success clears the persisted out-of-sync flag; a failure leaves it as it
                // was.
                SharedPreferencesHelper.getInstance(getActivity()).setVehicleDataIsOutOfSync(false);
                mDataSyncingErrorImageView.setVisibility(View.INVISIBLE);
                mDataSyncingSuccededImageView.setVisibility(View.VISIBLE);
                mIsSyncing = false;
            }

            @Override
            public void onVehicleProfileRequestFail(Exception pFailException) {
                session.setOnVehicleProfileRequestListener(null);
                mDataSyncingErrorImageView.setVisibility(View.VISIBLE);
                mDataSyncingSuccededImageView.setVisibility(View.INVISIBLE);
                mIsSyncing = false;
            }

        });
        session.requestVehicleProfile();
    }

    /**
     * Same request as requestDataSync, but each callback also sets the status text and calls
     * hideActivityIndicator to show the result state.
     */
    private void requestSelectAuto() {
        final Session session = Session.getInstance(getActivity());
        session.setOnVehicleProfileRequestListener(new Session.OnVehicleProfileRequestListener() {

            @Override
            public void onVehicleProfileRequestSuccess() {
                session.setOnVehicleProfileRequestListener(null);
                SharedPreferencesHelper.getInstance(getActivity()).setVehicleDataIsOutOfSync(false);
                mDataSyncingErrorImageView.setVisibility(View.INVISIBLE);
                mDataSyncingSuccededImageView.setVisibility(View.VISIBLE);
                // Text is set before the hide animation starts, so the status label already reads
                // correctly when it becomes visible.
                mSyncingProcessStatusTextView.setText(R.string.car_syncing_successfully_done);
                mIsSyncing = false;
                hideActivityIndicator();
            }

            @Override
            public void onVehicleProfileRequestFail(Exception pFailException) {
                session.setOnVehicleProfileRequestListener(null);
                mDataSyncingErrorImageView.setVisibility(View.VISIBLE);
                mDataSyncingSuccededImageView.setVisibility(View.INVISIBLE);
                mSyncingProcessStatusTextView.setText(R.string.an_error_ocurred_while_updating_your_info);
                mIsSyncing = false;
                hideActivityIndicator();
            }

        });
        session.requestVehicleProfile();
    }

    /**
     * Shows the dialog under DEFAULT_FRAGMENT_TAG.
     */
    public void show(FragmentManager pFragmentManager) {
        show(pFragmentManager, DEFAULT_FRAGMENT_TAG);
    }

    public void hide() {
        // dismiss() can throw, for example when the fragment manager has already saved its state.
        // Any exception is logged and swallowed so callers can call hide() without checks.
        try {
            dismiss();
        } catch (Exception e) {
            Log.d("GPTMD", "ERROR DECONOSIDO");
        }
    }

    /** INTERFACE **/
    public interface ActivityIndicatorDialogListener {
        void onActivityIndicatorDialogResumed();
    }

}
