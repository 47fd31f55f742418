package com.meldarel.volkswagen.helpers;

import android.util.Patterns;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text checks for form fields and the label format of the analytics tags.
 */
public class StringHelper
{

    /**
     * The text is checked as given, so surrounding spaces make it invalid.
     */
    public static boolean isAnEmailAddress(String string)
    {
        return string != null && Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }

    /**
     * Only the letters A-Z and a-z and the digits 0-9 pass. Spaces, symbols and accented letters
     * fail, and so does an empty string.
     */
    public static boolean containsOnlyAlphanumericCharacters(String string)
    {
        return string != null && string.matches("[A-Za-z0-9]+");
    }

    /**
     * Turns a name into a tag: lower case, accents removed, blanks joined with "_" and any other
     * symbol dropped. For example "Jetta Estilo 2.0" gives "jetta_estilo_20" and "Año" gives
     * "ano". A null name gives "".
     */
    public static String getTagFormattedString(String string)
    {
        if (string == null)
        {
            return "";
        }

        String tag = Normalizer.normalize(string.trim(), Normalizer.Form.NFD);
        tag = tag.replaceAll("\\p{M}", "");
        tag = tag.toLowerCase(Locale.US);
        tag = tag.replaceAll("\\s+", "_");
        return tag.replaceAll("[^a-z0-9_]", "");
    }
}
