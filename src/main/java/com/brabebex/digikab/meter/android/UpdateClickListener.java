/*
 * Routes taps on the update preference to Preferences.openUpdateUrl, a static helper, so the
 * stored screen reference plays no part in the call.
 */
package com.brabebex.digikab.meter.android;

import android.preference.Preference;

class UpdateClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    UpdateClickListener(Preferences outer) {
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
