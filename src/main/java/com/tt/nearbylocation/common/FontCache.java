/*
 * Caches Typefaces by asset path in a static table, so each font file is read from assets once per
 * process and every later call gets the same object.
 */
package com.tt.nearbylocation.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each asset font once and hands the same Typeface to every later caller.
 */
public class FontCache {

    public static final String NearByLocation = "fonts/NearByLocation.ttf";
    public static final String ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";
    public static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";

    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String name) {
        Typeface typeface = fontCache.get(name);
        // On a miss the font is created from the given context's assets; later hits ignore the
        // context.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fontCache.put(name, typeface);
        }
        return typeface;
    }
}
