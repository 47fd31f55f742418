/*
 * Draws a ring progress indicator: a full background circle with an arc on top that sweeps
 * clockwise from the top by an angle proportional to a fraction. The constructor reads colors,
 * stroke widths and the round-cap flag from XML attributes, falling back to color resources and
 * the widths 6 and 4. setPercentage starts an ObjectAnimator that calls setEndAngle on each frame;
 * that setter keeps mPercentage and mEndAngle in step and redraws. onDraw reads only mEndAngle and
 * reuses one Paint for both strokes.
 */
package com.meldarel.volkswagen.views.charts;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.DensityHelper;

public class CircularChart extends View {

    private int mForegroundColor;
    private int mBackgroundColor;
    private int mForegroundStrokeWidth;
    private int mBackgroundStrokeWidth;
    /**
     * Read once from XML and has no setter; when true, onDraw sets a round cap on the shared
     * Paint, and the cap stays on that Paint for later draws.
     */
    private boolean mRoundCap;

    private Paint mPaint;
    private float mPercentage;
    private float mEndAngle;

    public CircularChart(Context context) {
        this(context, null);
    }

    public CircularChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The shorter constructors pass a null attrs, which still yields a TypedArray, so every
        // read below falls back to its default.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircularChart, 0, 0
        );

        try {
            mForegroundColor = a.getColor(R.styleable.CircularChart_circular_chart_foreground_color, getResources().getColor(R.color.blue_color_16bbff));
            mBackgroundColor = a.getColor(R.styleable.CircularChart_circular_chart_background_color, getResources().getColor(R.color.gray_color_191b20));

            // The XML widths are read as plain integers and passed through DensityHelper.dpToPx,
            // while the width setters store their argument as is and onDraw uses it directly as
            // the stroke width.
            int foregroundStrokeWidth = a.getInt(R.styleable.CircularChart_circular_chart_foreground_width, 6);
            mForegroundStrokeWidth = DensityHelper.dpToPx(getContext(), foregroundStrokeWidth);

            int backgroundStrokeWidth = a.getInt(R.styleable.CircularChart_circular_chart_background_width, 4);
            mBackgroundStrokeWidth = DensityHelper.dpToPx(getContext(), backgroundStrokeWidth);

            mRoundCap = a.getBoolean(R.styleable.CircularChart_circular_chart_round_cap, false);
        } finally {
            a.recycle();
        }

        init();
    }

    public float getPercentage() {
        return mPercentage;
    }

    public void setPercentage(float percentage) {
        mPercentage = percentage;
        // ObjectAnimator finds setEndAngle and getEndAngle by the name endAngle, so those methods
        // must stay public under that name. Given one target value, it animates from the current
        // angle, for example from 90 to 360 * 0.75 = 270 over 500 ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "endAngle", 360 * mPercentage);
        animation.setDuration(500);
        animation.start();
    }

    public float getEndAngle() {
        return mEndAngle;
    }

    public void setEndAngle(float endAngle) {
        // mPercentage is derived back from the angle, so while the animation runs getPercentage
        // reports the in-between value; 135 degrees gives 0.375.
        mEndAngle = endAngle;
        mPercentage = mEndAngle / 360;
        invalidate();
    }

    public int getForegroundStrokeWidth() {
        return mForegroundStrokeWidth;
    }

    public void setForegroundStrokeWidth(int foregroundStrokeWidth) {
        mForegroundStrokeWidth = foregroundStrokeWidth;
        invalidate();
    }

    public int getBackgroundStrokeWidth() {
        return mBackgroundStrokeWidth;
    }

    public void setBackgroundStrokeWidth(int backgroundStrokeWidth) {
        mBackgroundStrokeWidth = backgroundStrokeWidth;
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

        float cx = getWidth() / 2;
        float cy = getHeight() / 2;

        // Both radii work out to min(cx, cy) minus the larger of the two widths, so the ring and
        // the arc share one circle. A stroke is centred on its path, so half the wider stroke is
        // left as a margin. For example, a 200 x 300 view with widths 18 and 12 gives 100 - 18 =
        // 82.
        float backgroundRadius = Math.min(cx, cy) - mForegroundStrokeWidth;
        if (mForegroundStrokeWidth < mBackgroundStrokeWidth)
            backgroundRadius -= mBackgroundStrokeWidth - mForegroundStrokeWidth;
        mPaint.setColor(mBackgroundColor);
        mPaint.setStrokeWidth(mBackgroundStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, backgroundRadius, mPaint);

        float radius = Math.min(cx, cy) - mBackgroundStrokeWidth;
        if (mBackgroundStrokeWidth < mForegroundStrokeWidth)
            radius -= mForegroundStrokeWidth - mBackgroundStrokeWidth;
        mPaint.setColor(mForegroundColor);
        mPaint.setStrokeWidth(mForegroundStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        if (mRoundCap)
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // Start angle 270 is the top of the circle and the sweep runs clockwise; useCenter false
        // draws an open arc with no wedge to the centre.
        canvas.drawArc(oval, 270, mEndAngle, false, mPaint);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }
}
