/*
 * Shows the privacy text when its preference is tapped, via Preferences.showHtml with the privacy
 * string resource.
 */
package com.brabebex.digikab.meter.android;

import android.preference.Preference;

class PrivacyClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    PrivacyClickListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.preferences.showHtml(R.string.privacy);
        // false leaves the default click handling in place.
        return false;
    }
}
