/*
 * Loads the VW Headline Semibold, Book and Black typefaces from the app's assets/fonts folder.
 * Each call reads the asset again, since nothing is cached here.
 */
package com.meldarel.volkswagen.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper
{

    public static Typeface getVWHeadlineSemibold(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(),"fonts/VWHeadlineOT-Semibold.ttf");
    }

    public static Typeface getVWHeadlineBook(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(),"fonts/VWHeadlineOT-Book.ttf");
    }

    public static Typeface getVWHeadlineBlack(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(),"fonts/VWHeadlineOT-Black.ttf");
    }
}
