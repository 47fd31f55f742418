/*
 * Applies the same reflection-based restyling to the platform number picker as the
 * attribute-driven picker, but with fixed values. The typeface comes from FontHelper at 17sp, and
 * the text colour is not changed. The constructor looks up each private field in its own try
 * block, then applies all changes in one block that stops at the first failure. Nothing runs in
 * the layout editor, and only the XML-inflation constructor exists.
 */
package com.meldarel.volkswagen.views.pickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.meldarel.volkswagen.helpers.FontHelper;

import java.lang.reflect.Field;

public class TimeUnitPicker extends android.widget.NumberPicker {


    /**
     * Enlarges the private height, width and divider-distance values by 35%, truncated to int.
     */
    private final static float SCALE_FACTOR = 1.35f;

    public TimeUnitPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout preview, where the plain widget renders.
        if (!this.isInEditMode()) {

            // Lookups are isolated so that one missing field does not stop the others; a failed
            // lookup leaves its Field null.
            Class<?> numberpicker = null;
            try {
                numberpicker = Class.forName("android.widget.NumberPicker");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            Field selectionDivider = null;
            try {
                selectionDivider = numberpicker.getDeclaredField("mSelectionDivider");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            Field inputText = null;
            try {
                inputText = numberpicker.getDeclaredField("mInputText");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            Field paint = null;
            try {

                paint = numberpicker.getDeclaredField("mSelectorWheelPaint");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            Field mMinHeight = null;
            Field mMaxHeight = null;

            try {
                mMinHeight = numberpicker.getDeclaredField("mMinHeight");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }


            try {
                mMaxHeight = numberpicker.getDeclaredField("mMaxHeight");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }


            Field mMinWidth = null;
            try {
                mMinWidth = numberpicker.getDeclaredField("mMinWidth");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }


            Field mMaxWidth = null;
            try {
                mMaxWidth = numberpicker.getDeclaredField("mMaxWidth");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            Field mSelectionDividersDistance = null;


            try {
                mSelectionDividersDistance = numberpicker.getDeclaredField("mSelectionDividersDistance");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            Field mVirtualButtonPressedDrawable = null;

            try {
                mVirtualButtonPressedDrawable = numberpicker.getDeclaredField("mVirtualButtonPressedDrawable");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            // A null Field from a failed lookup throws on first use, so every later change in this
            // block is skipped and the picker is left partly styled.
            try {

                selectionDivider.setAccessible(true);
                // A transparent drawable replaces the divider, hiding it.
                selectionDivider.set(this, getResources().getDrawable(android.R.color.transparent));
                inputText.setAccessible(true);
                final Typeface tf = FontHelper.getVWHeadlineBook(getContext());
                EditText inputTextView = ((EditText) inputText.get(this));
                inputTextView.setTypeface(tf);
                // A fixed 17sp size; neither the EditText nor the wheel Paint gets a colour, so
                // both keep their existing text colour.
                inputTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                inputText.set(this, inputTextView);
                paint.setAccessible(true);
                ((Paint) paint.get(this)).setTypeface(tf);
                ((Paint) paint.get(this)).setTextSize(inputTextView.getTextSize());

                mMinHeight.setAccessible(true);
                mMaxHeight.setAccessible(true);
                // Both limits come from the unscaled maximum, e.g. 200 becomes 270 for each; the
                // minimum is written first so it reads the original maximum.
                mMinHeight.setInt(this, (int) (mMaxHeight.getInt(this) * SCALE_FACTOR));
                mMaxHeight.setInt(this, (int) (mMaxHeight.getInt(this) * SCALE_FACTOR));
                mMinWidth.setAccessible(true);
                mMaxWidth.setAccessible(true);
                mMinWidth.setInt(this, (int) (mMaxWidth.getInt(this) * SCALE_FACTOR));
                mMaxWidth.setInt(this, (int) (mMaxWidth.getInt(this) * SCALE_FACTOR));
                mSelectionDividersDistance.setAccessible(true);
                // For example, a distance of 48 becomes 64 after truncating 64.8.
                mSelectionDividersDistance.setInt(this, (int) (mSelectionDividersDistance.getInt(this) * SCALE_FACTOR));
                mVirtualButtonPressedDrawable.setAccessible(true);
                mVirtualButtonPressedDrawable.set(this, getResources().getDrawable(android.R.color.transparent));
                // Keeps the inner EditText from taking focus.
                setDescendantFocusability(TimeUnitPicker.FOCUS_BLOCK_DESCENDANTS);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // One of the private fields was not found on this platform version.
                e.printStackTrace();
            }
        }
    }
}
