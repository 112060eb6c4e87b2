/*
 * Caches typefaces by asset path in a static synchronized Hashtable, so each font file is decoded
 * once per process.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    private static Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface load(String path, Context context) {
        Typeface typeface = cache.get(path);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);

            } catch (Exception e) {
                // Failures are not cached, so a bad path is retried on every call and always
                // returns null.
                return null;
            }
            cache.put(path, typeface);
        }
        return typeface;
    }
}
