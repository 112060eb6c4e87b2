/*
 * Shows the terms text when its preference is tapped, reusing Preferences.showHtml with the terms
 * string resource.
 */
package com.brabebex.digikab.meter.android;

import android.preference.Preference;

class TermsClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    TermsClickListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.preferences.showHtml(R.string.terms);
        // false keeps the default click handling.
        return false;
    }
}
