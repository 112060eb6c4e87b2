/*
 * Keeps AppSettings.roundOff in step with the round-off preference as the user changes it.
 */
package com.brabebex.digikab.meter.android;

import android.preference.Preference;

import com.brabebex.digikab.meter.android.util.AppSettings;

/**
 * Records every new value as text in AppSettings.roundOff and always accepts the change.
 */
class RoundOffChangeListener implements Preference.OnPreferenceChangeListener {
    final Preferences preferences;

    RoundOffChangeListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // toString stores the value as text whatever type the preference delivers; a null newValue
        // would throw a NullPointerException here.
        AppSettings.roundOff = newValue.toString();
        return true;
    }
}
