/*
 * Interface for storing long and String preferences by key, with getters that take a fallback
 * default value.
 */
package com.zenlafen.ffef;

public interface FFPrefs {

    public final static String PREFS_GROUP_NAME = "com.zenlafen.ffef";

    public long getLong(String key, long defaultValue);
    public void putLong(String key, long value);

    public String getString(String key, String defaultValue);
    public void putString(String key, String value);

}
