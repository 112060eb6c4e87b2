/*
 * Asks for confirmation before importing services, using the preferences screen as dialog context.
 * The confirm listener runs the import.
 */
package com.brabebex.digikab.meter.android;

import android.preference.Preference;

import com.brabebex.digikab.meter.android.util.DialogHelper;

class ImportServicesClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    ImportServicesClickListener(Preferences outer) {
        this.preferences = outer;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        DialogHelper.showConfirmDialog(R.string.import_services, "Import Services", this.preferences, new ImportServicesConfirmListener(this));
        // Returning false does not report the click as handled.
        return false;
    }
}
