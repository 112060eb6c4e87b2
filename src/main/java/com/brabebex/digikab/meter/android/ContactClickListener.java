/*
 * Preference click hook for the contact entry, delegating to sendContactEmail on the stored
 * screen.
 */
package com.brabebex.digikab.meter.android;

import android.preference.Preference;

class ContactClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    /**
     * outer is the hosting Preferences screen and must be non-null.
     */
    ContactClickListener(Preferences outer) {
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
