package com.brabebex.digikab.meter.android;

import android.preference.Preference;

class DelegatingPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    DelegatingPreferenceClickListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Passes the tapped preference to the static openUpdateUrl. Returning false keeps default
        // handling.
        Preferences.openUpdateUrl(preference);
        return false;
    }
}
