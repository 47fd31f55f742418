package com.meldarel.volkswagen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Text field that reports the hardware back key pressed while it has focus, before the keyboard
 * handles it.
 */
public class EditText extends android.widget.EditText {

    private OnBackButtonTouchedListener mOnBackButtonTouchedListener;

    public interface OnBackButtonTouchedListener {
        /**
         * Returns true to consume the key. With false the default handling goes on, so the
         * keyboard closes.
         */
        boolean onBackButtonPressed();
    }

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBackButtonTouchedListener(OnBackButtonTouchedListener onBackButtonTouchedListener) {
        mOnBackButtonTouchedListener = onBackButtonTouchedListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one press calls the listener once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnBackButtonTouchedListener != null) {
            if (mOnBackButtonTouchedListener.onBackButtonPressed())
                return true;
        }

        return super.onKeyPreIme(keyCode, event);
    }

}
