/*
 * Opens the city list screen when its preference is clicked, starting the activity through the
 * preferences screen's context.
 */
package com.brabebex.digikab.meter.android;

import android.content.Intent;
import android.preference.Preference;

import com.brabebex.digikab.meter.android.views.RetrieveCitiesList;

class CitiesClickListener implements Preference.OnPreferenceClickListener {

    final Preferences preferences;

    CitiesClickListener(Preferences outer) {
        this.preferences = outer;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setClass(this.preferences.context, RetrieveCitiesList.class);
        this.preferences.startActivity(intent);
        // Returning false does not report the click as handled to the preference framework.
        return false;
    }
}
