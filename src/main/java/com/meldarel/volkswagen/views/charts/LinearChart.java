/*
 * Draws a horizontal progress bar: a rounded track across the full width and a rounded fill whose
 * width is the view width times a fraction. init, which every constructor calls, takes the colors
 * from two color resources; no XML attributes are read. setPercentage animates the fillPercentage
 * property, whose setter stores the value, copies it into mPercentage and redraws. onDraw reads
 * only mFillPercentage.
 */
package com.meldarel.volkswagen.views.charts;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.DensityHelper;

public class LinearChart extends View {

    private int mForegroundColor;
    private int mBackgroundColor;

    private Paint mPaint;
    /**
     * Fraction of the width that the fill covers, driven by the animator; 0 gives an empty fill
     * rectangle, and nothing here clamps the value.
     */
    private float mFillPercentage;
    private float mPercentage;

    public LinearChart(Context context) {
        super(context);

        // Init.
        init();
    }

    public LinearChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Init.
        init();
    }

    public LinearChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Init.
        init();
    }

    public float getPercentage() {
        return mPercentage;
    }

    public void setPercentage(float percentage) {
        mPercentage = percentage;
        // ObjectAnimator finds setFillPercentage and getFillPercentage through the name
        // fillPercentage; the fill moves from its current value to the new fraction over 750 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "fillPercentage", mPercentage);
        animator.setDuration(750);
        animator.start();
    }

    public float getFillPercentage() {
        return mFillPercentage;
    }

    public void setFillPercentage(float fillPercentage) {
        mFillPercentage = fillPercentage;
        mPercentage = mFillPercentage;
        invalidate();
    }

    public int getForegroundColor() {
        return mForegroundColor;
    }

    public void setForegroundColor(int color) {
        mForegroundColor = color;
        invalidate();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Passed as both the x and the y corner radius of the two rounded rectangles.
        int diameter = DensityHelper.dpToPx(getContext(), 8);

        // The track is inset by dpToPx(2) at the top and bottom, while the fill below spans the
        // full height, so the fill stands out that far above and below the track.
        RectF backgroundRect = new RectF(
                0,
                DensityHelper.dpToPx(getContext(), 2),
                getWidth(),
                getHeight() - DensityHelper.dpToPx(getContext(), 2)
        );

        mPaint.setColor(mBackgroundColor);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(backgroundRect, diameter, diameter, mPaint);

        // For example, a 300-pixel-wide view at 0.4 gives a fill ending at x = 120; it is drawn
        // after the track, so it paints over it.
        RectF fillRect = new RectF(
                0,
                0,
                getWidth() * mFillPercentage,
                getHeight()
        );

        mPaint.setColor(mForegroundColor);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(fillRect, diameter, diameter, mPaint);
    }

    private void init() {
        mForegroundColor = getResources().getColor(R.color.blue_color_16bbff);
        mBackgroundColor = getResources().getColor(R.color.gray_color_191b20);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }
}
