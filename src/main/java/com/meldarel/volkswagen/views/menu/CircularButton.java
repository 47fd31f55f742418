/*
 * Draws a filled, anti-aliased circle centred in the view. Its colour comes from the
 * CircularButton styleable attributes, with a blue colour resource as the fallback. The
 * constructors chain to the three-argument one, which reads the colour and then calls init to
 * build the shared Paint and the 1dp inset that onDraw uses.
 */
package com.meldarel.volkswagen.views.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.DensityHelper;

public class CircularButton extends View {


    private int mForegroundColor;
    private int mForegroundStrokeWidth;

    private Paint mPaint;

    public int getForegroundColor(){
        return mForegroundColor;
    }

    public CircularButton(Context context) {
        this(context, null);
    }

    public CircularButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircularButton, 0, 0);
        try {
            // Attribute index 0 of the styleable array; when it is unset, the blue colour resource
            // is used.
            mForegroundColor = a.getColor(0, getResources().getColor(R.color.blue_color_16bbff));


        } finally {
            a.recycle();
        }

        init();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w2 = getWidth() / 2;
        int h2 = getHeight() / 2;
        // Inset the radius by 1dp from the shorter half-side, e.g. a 100x80 px view at density 2
        // gives centre (50,40) and radius 40 - 2 = 38.
        float radius = Math.min(w2, h2) - mForegroundStrokeWidth;

        // Draw the foreground
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mForegroundColor);
        canvas.drawCircle(w2, h2, radius, mPaint);
    }

    /**
     * Runs after the colour is read; the Paint is built once here and reused on every draw.
     */
    private void init() {
        mForegroundStrokeWidth = DensityHelper.dpToPx(getContext(), 1);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

}
