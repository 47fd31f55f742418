/*
 * Shows a modal alert over a full-screen window dimmed with translucent black, with either one
 * dismiss button or a cancel/accept pair, and reports the tapped button to an optional listener
 * before closing. The factory chosen sets the mode: a non-null dismiss title gives the single
 * button, otherwise the pair is shown. The texts sit in String fields that onSaveInstanceState
 * writes out and onCreate reads back, so an instance re-created through the no-argument
 * constructor shows the same content. Back presses and outside touches are swallowed, so the user
 * can close it only through its buttons.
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

/**
 * Full-screen dialog fragment that shows a title, a message and either one dismiss button or a
 * cancel/accept pair. Its state lives in fields set by the private constructors and kept in the
 * saved state, so instances come from the newInstance factories.
 */
@SuppressLint("ValidFragment")
public class AlertDialog extends DialogFragment {
    /**
     * Fixed tag passed by show(FragmentManager), so an owner can find the shown dialog again with
     * findFragmentByTag under this value.
     */
    public static final String DEFAULT_FRAGMENT_TAG = "com.meldarel.volkswagen.controllers.alert_view.alert_dialog";

    /**
     * View references are filled in onCreateView and are null before the view exists; initFonts
     * relies on all five text views and buttons being set.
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
     * side, and onCreateView branches on that.
     */
    private String mTitle;
    private String mMessage;
    private String mDismissButtonTitle;
    private String mAcceptButtonTitle;
    private String mCancelButtonTitle;

    /**
     * Dismiss comes only from the single-button mode, Accept and Cancel only from the two-button
     * mode.
     */
    public enum AlertDialogResult {
        AlertDialogResultDismiss,
        AlertDialogResultAccept,
        AlertDialogResultCancel
    }

    /**
     * Called from a button's click handler on the UI thread, just before the dialog dismisses
     * itself.
     */
    public interface OnAlertDialogResultListener {
        public void onAlertDialogResult(AlertDialogResult result);
    }

    /**
     * Not written to the saved state, so after re-creation it is null: clicks still close the
     * dialog but report nothing until the owner sets it again.
     */
    private OnAlertDialogResultListener mOnAlertDialogResultListener;

    public void setOnAlertDialogResultListener(OnAlertDialogResultListener listener) {
        mOnAlertDialogResultListener = listener;
    }

    public OnAlertDialogResultListener getOnAlertDialogResultListener() {
        return mOnAlertDialogResultListener;
    }

    /**
     * The framework uses this constructor to re-create the fragment; such an instance has null
     * texts until onCreate restores them.
     */
    public AlertDialog() {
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
     * Nulling the cancel and accept titles keeps this instance in single-button mode.
     */
    private AlertDialog(String title, String message, String dismissButtonTitle) {
        mTitle = title;
        mMessage = message;
        mDismissButtonTitle = dismissButtonTitle;
        mAcceptButtonTitle = null;
        mCancelButtonTitle = null;
    }

    /**
     * Nulling mDismissButtonTitle is what sends onCreateView into the two-button branch.
     */
    private AlertDialog(String title, String message, String cancelButtonTitle, String acceptButtonTitle) {
        mTitle = title;
        mMessage = message;
        mCancelButtonTitle = cancelButtonTitle;
        mAcceptButtonTitle = acceptButtonTitle;
        mDismissButtonTitle = null;
    }

    /**
     * The cancel title comes before the accept title in the argument order.
     */
    public static AlertDialog newInstance(String title, String message, String cancelButtonTitle, String acceptButtonTitle) {
        return new AlertDialog(title, message, cancelButtonTitle, acceptButtonTitle);
    }

    /**
     * A null dismissButtonTitle here still falls into the two-button branch, with both pair titles
     * null.
     */
    public static AlertDialog newInstance(String title, String message, String dismissButtonTitle) {
        return new AlertDialog(title, message, dismissButtonTitle);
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
        // Returning true consumes every back key event, down and up, so back never cancels the
        // dialog; with outside touches also ignored, only the buttons close it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs after onCreate, so the restored texts are already in the fields when they are
        // copied into the views here.
        View view = inflater.inflate(R.layout.fragment_alert_dialog, container);

        mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        // mutate() gives this view its own copy of the shared rounded-rectangle shape, so setting
        // its color does not recolor other users of the resource; each button below fetches and
        // mutates a fresh copy for the same reason.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
        drawable.setColor(android.graphics.Color.WHITE);
        mContentLayout.setBackground(drawable);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mTitleTextView.setText(mTitle);
        mMessageTextView = (TextView) view.findViewById(R.id.message_text_view);
        mMessageTextView.setText(mMessage);
        mMessageTextView.setTextColor(getResources().getColor(R.color.black_color_000000));

        mDismissButton = (Button) view.findViewById(R.id.dismiss_button);

        mDecisionButtonsLayout = (LinearLayout) view.findViewById(R.id.decision_buttons_layout);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        mAcceptButton = (Button) view.findViewById(R.id.accept_button);

        // A non-null dismiss title picks single-button mode; the pair's row is set to GONE so it
        // takes no space.
        if (mDismissButtonTitle != null) {
            mDismissButton.setVisibility(View.VISIBLE);
            mDismissButton.setText(mDismissButtonTitle);
            drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            drawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            mDismissButton.setBackground(drawable);
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener hears the result before dismiss(), and a null listener is
                    // skipped so the dialog still closes.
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

            // In two-button mode the single button is removed from the layout with GONE.
            mDismissButton.setVisibility(View.GONE);
        }

        // Runs last because it sets typefaces on all five views looked up above, hidden ones
        // included.
        initFonts();

        return view;
    }

    /**
     * The title gets the black weight, the message the book weight and all three buttons the
     * semibold weight; it needs the view references, so it is called only after the lookups in
     * onCreateView.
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
     * Shows under DEFAULT_FRAGMENT_TAG so callers need not pass a tag.
     */
    public void show(FragmentManager manager) {
        super.show(manager, DEFAULT_FRAGMENT_TAG);
    }
}
