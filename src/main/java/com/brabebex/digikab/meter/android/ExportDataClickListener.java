/*
 * Binds one preference entry to Preferences.exportData, keeping a reference to the screen that
 * built it.
 */
package com.brabebex.digikab.meter.android;

import android.preference.Preference;

/**
 * Runs exportData when the preference is tapped. Returning false keeps default handling.
 */
class ExportDataClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    ExportDataClickListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // exportData is called directly on the click thread, which for preference clicks is the UI
        // thread.
        this.preferences.exportData();
        return false;
    }
}
