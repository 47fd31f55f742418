/*
 * Picks a color resource for a fraction: blue up to 0.5, yellow above 0.5 and below 0.8, red from
 * 0.8 up. colorForPercentage resolves the chosen resource id to a color value through the
 * context's resources.
 */
package com.meldarel.volkswagen.helpers;

import android.content.Context;

import com.meldarel.volkswagen.R;

public class ColorHelper
{
    public static final float kAlertPercentage = 0.8f;
    public static final float kWarningPercentage = 0.5f;

    public static int colorForPercentage(Context context, float value)
    {
        int colorIdentifier = colorIdentifierForPercentage(value);
        int colorOut = context.getResources().getColor(colorIdentifier);
        return colorOut;
    }

    public static int colorIdentifierForPercentage(float value)
    {
        int colorIdentifier = 0;
        // At the bounds, 0.5 gives blue, 0.79 yellow and 0.8 red. Values above 1 stay red.
        // Negatives give blue, and so does NaN, which fails both comparisons.
        if(value > kWarningPercentage)
        {
            if(value < kAlertPercentage)
            {
                colorIdentifier = R.color.yellow_color_fcc10f;
            }else
            {
                colorIdentifier = R.color.red_color_f64436;
            }
        }else
        {
            colorIdentifier = R.color.blue_color_16bbff;
        }

        return colorIdentifier;
    }
}
