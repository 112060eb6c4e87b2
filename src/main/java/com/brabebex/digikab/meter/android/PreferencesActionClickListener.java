package com.brabebex.digikab.meter.android;

import android.preference.Preference;

/**
 * Runs exportData when the preference is tapped. Returning false keeps default handling.
 */
class PreferencesActionClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    PreferencesActionClickListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.preferences.exportData();
        return false;
    }
}
