/*
 * Shows a preference's new value, trimmed, as its summary.
 */
package com.brabebex.digikab.meter.android;

import android.preference.Preference;

class SummaryUpdateListener implements Preference.OnPreferenceChangeListener {
    final Preferences preferences;

    SummaryUpdateListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue != null) {
            preference.setSummary(newValue.toString().trim());
            // True lets the new value be saved.
            return true;
        }
        // A null value is rejected and the preference stays as it was.
        return false;
    }
}
