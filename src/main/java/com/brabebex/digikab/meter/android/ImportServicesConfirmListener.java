/*
 * Runs the preferences screen's data import when the confirmation dialog reports a click. It does
 * not look at which button was pressed.
 */
package com.brabebex.digikab.meter.android;

import android.content.DialogInterface;

class ImportServicesConfirmListener implements DialogInterface.OnClickListener {
    final ImportServicesClickListener parent;

    ImportServicesConfirmListener(ImportServicesClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parent.preferences.importData();
    }
}
