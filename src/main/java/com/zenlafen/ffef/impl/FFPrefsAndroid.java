/*
 * Reads and writes long and string preferences through Android SharedPreferences, using one static
 * Context. setContext must run before any get or put, or those calls throw a NullPointerException.
 */
package com.zenlafen.ffef.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlafen.ffef.FFPrefs;

public class FFPrefsAndroid implements FFPrefs {

    /**
     * Shared by every instance, so the most recent setContext call applies to all of them.
     */
    private static Context context = null;

    public static void setContext(Context context){
        FFPrefsAndroid.context = context;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        // All values share one private preferences file named com.zenlafen.ffef.
        return context.getSharedPreferences("com.zenlafen.ffef",
                Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.zenlafen.ffef",
                Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        // commit writes synchronously and blocks until the value is saved. Its boolean result is
        // ignored here.
        editor.commit();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return context.getSharedPreferences("com.zenlafen.ffef",
                Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.zenlafen.ffef",
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
