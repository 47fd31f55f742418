package com.meldarel.volkswagen.helpers;

import android.content.Context;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public class DensityHelper
{

    /**
     * Rounds to the nearest pixel: at density 2, 5.5dp gives 11px and -40dp gives -80px.
     */
    public static int dpToPx(Context context, float dp)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The screen density in dots per inch, for example 160 on an mdpi screen or 320 on an xhdpi
     * one.
     */
    public static int getDeviceDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
