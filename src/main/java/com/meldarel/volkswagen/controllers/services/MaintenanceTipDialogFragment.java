/*
 * Full-screen dialog that shows a random maintenance tip and replaces it with another random tip
 * each time the device is shaken. onCreateDialog builds a transparent, untitled dialog and a shake
 * listener, and onCreateView binds the first tip. onResume registers the accelerometer listener
 * after a one-second delay, and onPause cancels that delay and unregisters. During a tip change,
 * the listener is unregistered when fade-out starts and registered again when fade-in ends, so
 * shakes during the transition are ignored. The back key and the close button both go through
 * dismissAlert, which reports RESULT_CANCELED to the target fragment.
 */
package com.meldarel.volkswagen.controllers.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SensorListener;
import com.meldarel.volkswagen.model.dao.MaintenanceTip;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import java.util.List;
import java.util.Random;

/**
 * Instances come from newInstance().
 */
@SuppressLint("ValidFragment")
public class MaintenanceTipDialogFragment extends DialogFragment {

    public static final String DEFAULT_FRAGMENT_TAG = "com.meldarel.volkswagen.controllers.services.maintenance_tip_dialog_fragment";

    /*
    FIELDS
     */

    private SensorManager mSensorManager;
    /**
     * Receives accelerometer updates while registered; its shake callback, set in onCreateDialog,
     * starts the animated tip change.
     */
    private SensorListener mSensorListener;
    /**
     * Created in each onResume to hold the delayed registration. onPause clears all its pending
     * callbacks, so pausing within the first second means registration never happens.
     */
    private Handler mHandler;

    /*
    WIDGETS
    */

    private RelativeLayout mContentLayout;
    private ImageButton mCloseTipButton;
    private TextView mMaintenanceTipTitleTextView;
    private TextView mMaintenanceTipTextView;
    private TextView mShakeAgainTextView;
    private NetworkImageView mTipImageView;

    /*
    CONSTRUCTOR(S)
     */

    public MaintenanceTipDialogFragment() {
    }

    public static MaintenanceTipDialogFragment newInstance() {
        return new MaintenanceTipDialogFragment();
    }


    /*
    onCreate(...)
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background and MATCH_PARENT layout make the dialog fill the
        // screen, so only the inflated layout's own backgrounds are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean didConsumeEvent = false;
                // Returning true consumes the back key, so the dialog's own cancel handling does
                // not run and closing goes through dismissAlert instead.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAlert();
                    didConsumeEvent = true;
                }
                return didConsumeEvent;
            }
        });

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new SensorListener();
        mSensorListener.setOnShakeGestureListener(new SensorListener.OnShakeGestureListener() {
            @Override
            public void onShakeGesture() {
                bindMaintenanceTipAnimated();
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintenance_tip, container);
        mContentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
        // mutate() gives this drawable its own state, so setColor does not change other users of
        // shape_rounded_rect.
        GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
        background.setColor(getResources().getColor(R.color.blue_color_16bbff));
        mContentLayout.setBackground(background);

        // Close button
        mCloseTipButton = (ImageButton) view.findViewById(R.id.close_tip_button);
        mCloseTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlert();

                // Analytics tracking
                AnalyticsHelper.getInstance(getActivity()).trackTap("cerrar", "servicios/tips");
            }
        });

        // Views
        mTipImageView = (NetworkImageView) view.findViewById(R.id.tip_image_view);
        mMaintenanceTipTitleTextView = (TextView) view.findViewById(R.id.maintenance_tip_title_text_view);
        mMaintenanceTipTextView = (TextView) view.findViewById(R.id.component_service_description_text_view);
        mShakeAgainTextView = (TextView) view.findViewById(R.id.shake_again_text_view);

        // Must come after the view lookups above, since it writes to the text and image views.
        bindMaintenanceTip();
        initFonts();

        // Analytics tracking
        AnalyticsHelper.getInstance(getActivity()).trackScreen("servicios/tips");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register the sensor after a one second delay
        mHandler = new Handler();
        // Because of the 1000 ms delay, no shake is detected during the first second after each
        // resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerSensorListener();
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // mHandler is still null if onPause runs before any onResume. Otherwise, the pending
        // registration is dropped before unregistering, so a late runnable cannot re-register a
        // paused dialog.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        unregisterSensorListener();
    }

    /*
    METHODS
     */

    private void initFonts() {
        Typeface blackFont = FontHelper.getVWHeadlineBlack(getActivity());
        Typeface bookFont = FontHelper.getVWHeadlineBook(getActivity());
        mMaintenanceTipTitleTextView.setTypeface(blackFont);
        mMaintenanceTipTextView.setTypeface(bookFont);
        mShakeAgainTextView.setTypeface(blackFont);
    }

    private void registerSensorListener() {
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensorListener() {
        mSensorManager.unregisterListener(mSensorListener);
    }

    /**
     * MaintenanceTip.all must return at least one tip, since nextInt throws
     * IllegalArgumentException for a bound of 0. The index is uniform over all stored tips, so a
     * shake can pick the tip already shown; with 5 tips, nextInt(5) yields 0 to 4.
     */
    private MaintenanceTip getMaintenanceTip() {
        List<MaintenanceTip> maintenanceTips = MaintenanceTip.all(getActivity());
        int randomIndex = new Random().nextInt(maintenanceTips.size());
        return maintenanceTips.get(randomIndex);
    }

    private void bindMaintenanceTip() {
        MaintenanceTip maintenanceTip = getMaintenanceTip();
        mMaintenanceTipTextView.setText(maintenanceTip.getSummary());
        NetworkManager.getInstance(getActivity());
        ImageLoader imageLoader = NetworkManager.getImageLoader();
        mTipImageView.setDefaultImageResId(R.drawable.ic_placeholder);
        // The placeholder resource is set before the URL, so it is shown while the image loads or
        // when the URL is null or empty.
        mTipImageView.setImageUrl(maintenanceTip.getImageUrl(), imageLoader);
    }

    /**
     * Animates the label and image views and shows a new tip
     */
    private void bindMaintenanceTipAnimated() {
        // Each animation lasts 500 ms, so a full change takes about one second: fade-out, rebind,
        // then fade-in. This one fadeInAnimation instance is shared by both views.
        final AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            // Unregistering when fade-out starts stops further shakes from restarting the
            // animation mid-transition.
            @Override
            public void onAnimationStart(Animation animation) {
                unregisterSensorListener();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new tip is bound while both views are fully transparent, so the swap itself
                // is not visible.
                bindMaintenanceTip();
                mMaintenanceTipTextView.startAnimation(fadeInAnimation);
                mTipImageView.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Register the sensor again once the new tip has faded in
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                registerSensorListener();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Only the tip text and image fade; the title and shake-again labels stay unchanged.
        mMaintenanceTipTextView.startAnimation(fadeOutAnimation);
        mTipImageView.startAnimation(fadeOutAnimation);
    }

    private void dismissAlert() {

        // Without a target fragment nothing happens: the sensor stays registered and the dialog is
        // not dismissed. With one, the target receives getTargetRequestCode(), RESULT_CANCELED and
        // an empty intent before dismiss() runs.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            unregisterSensorListener();
            Intent intent = new Intent();
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
            dismiss();
        }
    }
}
