package com.meldarel.volkswagen.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.DensityHelper;

/**
 * Indeterminate spinner: a three-quarter ring in the foreground colour that turns once a second
 * while animating.
 */
public class CircularActivityIndicator extends View {

    private int mForegroundColor;
    private int mForegroundStrokeWidth;

    private Paint mPaint;
    private RectF mArcRect;
    private ValueAnimator mAnimator;
    private float mStartAngle;

    public CircularActivityIndicator(Context context) {
        this(context, null);
    }

    public CircularActivityIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularActivityIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The action bar instance never sets these, so it keeps the defaults.
        mForegroundColor = getResources().getColor(R.color.blue_color_16bbff);
        mForegroundStrokeWidth = DensityHelper.dpToPx(getContext(), 3);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcRect = new RectF();
    }

    public void setForegroundColor(int color) {
        mForegroundColor = color;
        invalidate();
    }

    public void setForegroundStrokeWidth(int foregroundStrokeWidth) {
        mForegroundStrokeWidth = foregroundStrokeWidth;
        invalidate();
    }

    /**
     * Does nothing when already animating, so it may be called again, also while the view is
     * hidden.
     */
    public void startAnimating() {
        if (mAnimator != null)
            return;

        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Does nothing when already stopped.
     */
    public void stopAnimating() {
        if (mAnimator == null)
            return;

        mAnimator.cancel();
        mAnimator = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An endless animator would otherwise keep running after the screen is gone.
        stopAnimating();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring fits the shorter side, inset by half the stroke so it is not clipped.
        float half = mForegroundStrokeWidth / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        mArcRect.set(left, top, left + size - 2 * half, top + size - 2 * half);

        mPaint.setColor(mForegroundColor);
        mPaint.setStrokeWidth(mForegroundStrokeWidth);
        canvas.drawArc(mArcRect, mStartAngle - 90, 270, false, mPaint);
    }

}
