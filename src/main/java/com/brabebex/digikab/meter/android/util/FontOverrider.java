/*
 * Swaps one of Typeface's static font fields, named by defaultFontName, for a typeface loaded from
 * an asset path, so later reads of that field return the asset font. Any failure, such as a
 * missing asset or an unknown field name, is only logged.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontOverrider {

	private static final String TAG = FontOverrider.class.getSimpleName();

	public static void setCustomFont(Context context, String defaultFontName,
			String customFontAssetPath) {
		try {
			Typeface vTypeFace = Typeface.createFromAsset(
					context.getAssets(), customFontAssetPath);

			// Replace the static Typeface field of that name via reflection
			Field vField = Typeface.class.getDeclaredField(defaultFontName);

			vField.setAccessible(true);

			vField.set(null, vTypeFace);
		} catch (Exception e) {
			Log.e(TAG, "Can not set custom font " + customFontAssetPath
					+ " instead of " + defaultFontName);
		}
	}
}
