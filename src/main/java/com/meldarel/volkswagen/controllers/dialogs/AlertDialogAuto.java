/*
 * Shows a modal alert with a title, a message and either one dismiss button or a cancel/accept
 * pair, inflated from its own layout resource over a full-screen window dimmed with translucent
 * black. The factory chosen sets the mode: a non-null dismiss title gives the single button,
 * otherwise the pair. The texts live in String fields written to the saved state and read back in
 * onCreate, so a framework-re-created instance shows the same content. A button click reports the
 * result to the optional listener and then dismisses, and back presses and outside touches are
 * swallowed.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.FontHelper;

@SuppressLint("ValidFragment")
public class AlertDialogAuto extends DialogFragment {
    /**
     * Holds the same string as AlertDialog.DEFAULT_FRAGMENT_TAG, so a lookup by this tag can
     * return either class; check the type before casting.
     */
    public static final String DEFAULT_FRAGMENT_TAG = "com.meldarel.volkswagen.controllers.alert_view.alert_dialog";

    /**
     * Filled in onCreateView and null before it; initFonts needs all five text views and buttons
     * set.
     */
    private LinearLayout mContentLayout;
    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private Button mDismissButton;
    private LinearLayout mDecisionButtonsLayout;
    private Button mCancelButton;
    private Button mAcceptButton;

    /**
     * The constructors set either mDismissButtonTitle or the cancel/accept pair and null the other
     * side, which is what onCreateView branches on.
     */
    private String mTitle;
    private String mMessage;
    private String mDismissButtonTitle;
    private String mAcceptButtonTitle;
    private String mCancelButtonTitle;

    /**
     * Dismiss is reported only in single-button mode, Accept and Cancel only in two-button mode.
     */
    public enum AlertDialogResult {
        AlertDialogResultDismiss,
        AlertDialogResultAccept,
        AlertDialogResultCancel
    }

    /**
     * Invoked from a button click on the UI thread, right before the dialog dismisses itself.
     */
    public interface OnAlertDialogResultListener {
        public void onAlertDialogResult(AlertDialogResult result);
    }

    /**
     * Kept out of the saved state, so after re-creation it is null and button taps close the
     * dialog without reporting until it is set again.
     */
    private OnAlertDialogResultListener mOnAlertDialogResultListener;

    public void setOnAlertDialogResultListener(OnAlertDialogResultListener listener) {
        mOnAlertDialogResultListener = listener;
    }

    public OnAlertDialogResultListener getOnAlertDialogResultListener() {
        return mOnAlertDialogResultListener;
    }

    /**
     * The framework builds re-created instances through this constructor; the texts are then
     * restored in onCreate.
     */
    public AlertDialogAuto() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("mTitle");
            mMessage = savedInstanceState.getString("mMessage");
            mDismissButtonTitle = savedInstanceState.getString("mDismissButtonTitle");
            mAcceptButtonTitle = savedInstanceState.getString("mAcceptButtonTitle");
            mCancelButtonTitle = savedInstanceState.getString("mCancelButtonTitle");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTitle", mTitle);
        outState.putString("mMessage", mMessage);
        outState.putString("mDismissButtonTitle", mDismissButtonTitle);
        outState.putString("mAcceptButtonTitle", mAcceptButtonTitle);
        outState.putString("mCancelButtonTitle", mCancelButtonTitle);
    }

    /**
     * Nulling the pair's titles keeps this instance in single-button mode.
     */
    private AlertDialogAuto(String title, String message, String dismissButtonTitle) {
        mTitle = title;
        mMessage = message;
        mDismissButtonTitle = dismissButtonTitle;
        mAcceptButtonTitle = null;
        mCancelButtonTitle = null;
    }

    /**
     * Nulling mDismissButtonTitle sends onCreateView into the two-button branch.
     */
    private AlertDialogAuto(String title, String message, String cancelButtonTitle, String acceptButtonTitle) {
        mTitle = title;
        mMessage = message;
        mCancelButtonTitle = cancelButtonTitle;
        mAcceptButtonTitle = acceptButtonTitle;
        mDismissButtonTitle = null;
    }

    /**
     * The cancel title is taken before the accept title.
     */
    public static AlertDialogAuto newInstance(String title, String message, String cancelButtonTitle, String acceptButtonTitle) {
        return new AlertDialogAuto(title, message, cancelButtonTitle, acceptButtonTitle);
    }

    /**
     * Passing a null dismissButtonTitle still leads to the two-button branch, with both pair
     * titles null.
     */
    public static AlertDialogAuto newInstance(String title, String message, String dismissButtonTitle) {
        return new AlertDialogAuto(title, message, dismissButtonTitle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(63);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.GWAlertDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        // Consuming every back key event means back never cancels the dialog; together with
        // ignored outside touches, only the buttons close it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs after onCreate, so restored texts are already in the fields when copied into the
        // views.
        View view = inflater.inflate(R.layout.fragment_alert_dialog_add_auto, container);

        mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        // Each getDrawable(...).mutate() here yields a separate copy of the shared shape, so the
        // white card and the blue buttons can be colored independently without touching other
        // users of the resource.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
        drawable.setColor(android.graphics.Color.WHITE);
        mContentLayout.setBackground(drawable);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mTitleTextView.setText(mTitle);
        mMessageTextView = (TextView) view.findViewById(R.id.message_text_view);
        mMessageTextView.setText(mMessage);

        mDismissButton = (Button) view.findViewById(R.id.dismiss_button);

        mDecisionButtonsLayout = (LinearLayout) view.findViewById(R.id.decision_buttons_layout);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        mAcceptButton = (Button) view.findViewById(R.id.accept_button);

        // A non-null dismiss title selects single-button mode, and the decision row is set to GONE
        // so it takes no space.
        if (mDismissButtonTitle != null) {
            mDismissButton.setVisibility(View.VISIBLE);
            mDismissButton.setText(mDismissButtonTitle);
            drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            drawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mDismissButton.setBackground(drawable);
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result is reported before dismiss(); with no listener set the dialog
                    // still closes.
                    if (mOnAlertDialogResultListener != null)
                        mOnAlertDialogResultListener.onAlertDialogResult(AlertDialogResult.AlertDialogResultDismiss);
                    dismiss();
                }
            });
            mDecisionButtonsLayout.setVisibility(View.GONE);
        }
        else {
            mDecisionButtonsLayout.setVisibility(View.VISIBLE);
            mCancelButton.setText(mCancelButtonTitle);
            drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            drawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mCancelButton.setBackground(drawable);
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnAlertDialogResultListener != null)
                        mOnAlertDialogResultListener.onAlertDialogResult(AlertDialogResult.AlertDialogResultCancel);
                    dismiss();
                }
            });
            mAcceptButton.setText(mAcceptButtonTitle);
            drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            drawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mAcceptButton.setBackground(drawable);
            mAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnAlertDialogResultListener != null)
                        mOnAlertDialogResultListener.onAlertDialogResult(AlertDialogResult.AlertDialogResultAccept);
                    dismiss();
                }
            });

            // Two-button mode removes the single button from the layout.
            mDismissButton.setVisibility(View.GONE);
        }

        // Must follow the lookups above because it sets typefaces on all five views, including
        // hidden ones.
        initFonts();

        return view;
    }

    /**
     * The title gets the black weight, the message the book weight and every button the semibold
     * weight.
     */
    private void initFonts() {
        Typeface vwHeadlineBlack = FontHelper.getVWHeadlineBlack(getActivity());
        Typeface vwHeadlineSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
        Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());
        mTitleTextView.setTypeface(vwHeadlineBlack);
        mMessageTextView.setTypeface(vwHeadlineBook);
        mDismissButton.setTypeface(vwHeadlineSemibold);
        mAcceptButton.setTypeface(vwHeadlineSemibold);
        mCancelButton.setTypeface(vwHeadlineSemibold);
    }

    /**
     * Uses DEFAULT_FRAGMENT_TAG, the tag shared with AlertDialog.
     */
    public void show(FragmentManager manager) {
        super.show(manager, DEFAULT_FRAGMENT_TAG);
    }
}
