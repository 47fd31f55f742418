/*
 * Draws a centred horizontal row of filled dots, one per page, and paints the dot at the current
 * page index in the current-page colour and all the others in the page colour. onMeasure sizes the
 * view to the row plus padding. onDraw steps each dot's centre 4 radii to the right, starting from
 * the left end of the row. Setters that change the row's size also request layout; the colour and
 * page setters only redraw.
 */
package com.meldarel.volkswagen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of dots, one per page, with the current page's dot in its own colour. Dots are
 * one diameter apart.
 */
public class PageIndicator extends View {

    private int mRadius;
    private int mCurrentPageColor;
    private int mPageColor;
    private int mNumberOfPages;
    private int mCurrentPage;

    private Paint mPaint;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The radius is in pixels, not dp, so 4 gives an 8 px dot at any screen density.
        mRadius = 4;
        mCurrentPageColor = Color.BLACK;
        mPageColor = Color.LTGRAY;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setRadius(int radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setCurrentPageColor(int color) {
        mCurrentPageColor = color;
        invalidate();
    }

    public void setPageColor(int color) {
        mPageColor = color;
        invalidate();
    }

    public void setNumberOfPages(int numberOfPages) {
        mNumberOfPages = numberOfPages;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    /**
     * Width of the row of dots: for example 3 pages of radius 4 take 3 * 8 + 2 * 8 = 40 px.
     */
    private int getDotsWidth() {
        // Zero pages give a width of 0 instead of the formula's -2 * radius.
        return (mNumberOfPages > 0) ? (mNumberOfPages * 4 - 2) * mRadius : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps this natural size under AT_MOST unless the parent's limit is smaller,
        // and takes the parent's size under EXACTLY.
        int width = getDotsWidth() + getPaddingLeft() + getPaddingRight();
        int height = 2 * mRadius + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the row's left edge, then moves one radius to the first centre: a 100 px wide
        // view with 3 dots of radius 4 gives (100 - 40) / 2 + 4 = 34, then centres at 50 and 66.
        float cx = (getWidth() - getDotsWidth()) / 2f + mRadius;
        float cy = getHeight() / 2f;

        for (int page = 0; page < mNumberOfPages; page++) {
            // A current page outside 0 to mNumberOfPages - 1 matches no dot, so every dot takes
            // the page colour.
            mPaint.setColor((page == mCurrentPage) ? mCurrentPageColor : mPageColor);
            canvas.drawCircle(cx, cy, mRadius, mPaint);
            cx += 4 * mRadius;
        }
    }

}
