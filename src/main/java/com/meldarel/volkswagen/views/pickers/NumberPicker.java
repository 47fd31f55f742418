/*
 * Restyles the platform number picker from XML attributes by writing to private fields of
 * android.widget.NumberPicker through reflection. The constructor reads a font size and text
 * colour, then looks up each field in its own try block and ignores failed lookups. In one final
 * try block it hides the selection divider and pressed highlight with a transparent drawable. It
 * gives the inner EditText and the wheel Paint a FontHelper typeface, the size and the colour, and
 * multiplies the stored size limits and divider spacing by SCALE_FACTOR. None of this runs in the
 * layout editor, and only the XML-inflation constructor exists.
 */
package com.meldarel.volkswagen.views.pickers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.FontHelper;

import java.lang.reflect.Field;

public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Text size in sp for the inner EditText; 42 when the attribute is unset.
     */
    private float mFontSize;
    private int mTextColor;

    /**
     * Multiplier for the private height, width and divider-distance values; each grows by 35% and
     * is then truncated to int.
     */
    private final static float SCALE_FACTOR = 1.35f;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NumberPicker);

        try {
            // Indices 1 and 0 are positions in the NumberPicker styleable array; the defaults are
            // 42sp and black.
            mFontSize = a.getFloat(1, 42f);
            mTextColor = a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }

        // In the layout preview the reflection is skipped, so the plain widget renders.
        if (!this.isInEditMode()) {
            // Each lookup is isolated so that one missing field does not stop the others from
            // being found; a failed lookup leaves its Field null.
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

            // If any lookup failed, the first use of its null Field throws NullPointerException.
            // That exception is caught below, and every later step in this block is skipped,
            // leaving the picker partly styled.
            try {
                selectionDivider.setAccessible(true);
                // Swapping the divider drawable for a transparent one hides it without changing
                // the layout.
                selectionDivider.set(this, getResources().getDrawable(android.R.color.transparent));
                inputText.setAccessible(true);
                final Typeface tf = FontHelper.getVWHeadlineBlack(getContext());
                EditText inputTextView = ((EditText) inputText.get(this));
                inputTextView.setTypeface(tf);
                // The wheel Paint below copies getTextSize(), which returns pixels, so the values
                // drawn on the wheel match this sp size after density conversion.
                inputTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
                inputTextView.setTextColor(mTextColor);
                inputText.set(this, inputTextView);
                paint.setAccessible(true);
                ((Paint) paint.get(this)).setTypeface(tf);
                ((Paint) paint.get(this)).setTextSize(inputTextView.getTextSize());
                ((Paint) paint.get(this)).setColor(mTextColor);

                mMinHeight.setAccessible(true);
                mMaxHeight.setAccessible(true);
                // Minimum and maximum are both derived from the unscaled maximum, e.g. 180 becomes
                // 243 for each; the minimum is written first so it still reads the original
                // maximum.
                mMinHeight.setInt(this, (int) (mMaxHeight.getInt(this) * SCALE_FACTOR));
                mMaxHeight.setInt(this, (int) (mMaxHeight.getInt(this) * SCALE_FACTOR));
                mMinWidth.setAccessible(true);
                mMaxWidth.setAccessible(true);
                mMinWidth.setInt(this, (int) (mMaxWidth.getInt(this) * SCALE_FACTOR));
                mMaxWidth.setInt(this, (int) (mMaxWidth.getInt(this) * SCALE_FACTOR));
                mSelectionDividersDistance.setAccessible(true);
                // Spacing between the dividers is scaled the same way, e.g. 48 * 1.35 = 64.8,
                // truncated to 64.
                mSelectionDividersDistance.setInt(this, (int) (mSelectionDividersDistance.getInt(this) * SCALE_FACTOR));
                mVirtualButtonPressedDrawable.setAccessible(true);
                mVirtualButtonPressedDrawable.set(this, getResources().getDrawable(android.R.color.transparent));
                // Blocking descendant focus stops the inner EditText from taking focus.
                setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        }
}
