/*
 * Shows a full-screen dimmed modal card with a title and a message, using the same saved-state
 * scheme as the other alert dialogs: the factories fill String fields, onSaveInstanceState writes
 * them and onCreate reads them back. The view fills in only the title and message texts and their
 * typefaces and attaches no click handlers, while back presses and outside touches are swallowed,
 * so the owner closes it with hide(). On dismissal the hosting activity is told through its own
 * OnDismissListener when it implements one.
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
import android.support.v4.app.FragmentActivity;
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
public class AlertDialog2 extends DialogFragment {
    /**
     * Differs from AlertDialog's tag, so the two can be shown and looked up separately.
     */
    public static final String DEFAULT_FRAGMENT_TAG = "com.meldarel.volkswagen.controllers.alert_view.alert_dialog2";

    private LinearLayout mContentLayout;
    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private Button mDismissButton;
    private LinearLayout mDecisionButtonsLayout;
    private Button mCancelButton;
    private Button mAcceptButton;

    /**
     * Only mTitle and mMessage reach the views; the button titles are still stored, saved and
     * restored with the rest.
     */
    private String mTitle;
    private String mMessage;
    private String mDismissButtonTitle;
    private String mAcceptButtonTitle;
    private String mCancelButtonTitle;

    public enum AlertDialogResult {
        AlertDialogResultDismiss,
        AlertDialogResultAccept,
        AlertDialogResultCancel
    }

    public interface OnAlertDialogResultListener {
        void onAlertDialogResult(AlertDialogResult result);
    }

    private OnAlertDialogResultListener mOnAlertDialogResultListener;

    public void setOnAlertDialogResultListener(OnAlertDialogResultListener listener) {
        mOnAlertDialogResultListener = listener;
    }

    public OnAlertDialogResultListener getOnAlertDialogResultListener() {
        return mOnAlertDialogResultListener;
    }

    /**
     * The framework uses this constructor on re-creation; the texts come back in onCreate.
     */
    public AlertDialog2() {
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
        // These keys must stay in step with the reads in onCreate; the listener is not saved.
        super.onSaveInstanceState(outState);
        outState.putString("mTitle", mTitle);
        outState.putString("mMessage", mMessage);
        outState.putString("mDismissButtonTitle", mDismissButtonTitle);
        outState.putString("mAcceptButtonTitle", mAcceptButtonTitle);
        outState.putString("mCancelButtonTitle", mCancelButtonTitle);
    }

    /**
     * The button title passed here is stored and saved but not displayed by onCreateView.
     */
    private AlertDialog2(String title, String message, String dismissButtonTitle) {
        mTitle = title;
        mMessage = message;
        mDismissButtonTitle = dismissButtonTitle;
        mAcceptButtonTitle = null;
        mCancelButtonTitle = null;
    }

    private AlertDialog2(String title, String message, String cancelButtonTitle, String acceptButtonTitle) {
        mTitle = title;
        mMessage = message;
        mCancelButtonTitle = cancelButtonTitle;
        mAcceptButtonTitle = acceptButtonTitle;
        mDismissButtonTitle = null;
    }

    public static AlertDialog2 newInstance(String title, String message, String cancelButtonTitle, String acceptButtonTitle) {
        return new AlertDialog2(title, message, cancelButtonTitle, acceptButtonTitle);
    }

    public static AlertDialog2 newInstance(String title, String message, String dismissButtonTitle) {
        return new AlertDialog2(title, message, dismissButtonTitle);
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
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
                // True for the back key consumes it, so back never closes this dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own layout and touches only the content card, the title and the message.
        View view = inflater.inflate(R.layout.fragment_alert_dialog2, container);

        mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        // mutate() keeps the white fill on this view's own copy instead of the shared
        // rounded-rectangle drawable.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
        drawable.setColor(android.graphics.Color.WHITE);
        mContentLayout.setBackground(drawable);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mTitleTextView.setText(mTitle);
        mMessageTextView = (TextView) view.findViewById(R.id.message_text_view);
        mMessageTextView.setText(mMessage);

        initFonts();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);

    }

    /**
     * Sets the black weight on the title and the book weight on the message.
     */
    private void initFonts() {
        Typeface vwHeadlineBlack = FontHelper.getVWHeadlineBlack(getActivity());
        FontHelper.getVWHeadlineSemibold(getActivity());
        Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());
        mTitleTextView.setTypeface(vwHeadlineBlack);
        mMessageTextView.setTypeface(vwHeadlineBook);
    }

    /**
     * Shows under this class's own tag so callers need not pass one.
     */
    public void show(FragmentManager manager) {
        super.show(manager, DEFAULT_FRAGMENT_TAG);
    }

    /**
     * Closes the dialog from code through DialogFragment.dismiss(), which also runs onDismiss and
     * so the activity callback.
     */
    public void hide() {
        super.dismiss();
    }
}
