package com.brabebex.digikab.meter.android;

import android.preference.Preference;

class SecondaryPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    SecondaryPreferenceClickListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Starts the contact email from the preference screen. Returning false keeps default
        // handling.
        this.preferences.sendContactEmail();
        return false;
    }
}
