/*
 * On a result, hides the alert's progress bar and switches pickupFlipper to child 2 when the value
 * is null and to child 1 for any non-null value.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class DigikabAlertCallback extends ResultCallback {
    final DigikabAlert alert;

    DigikabAlertCallback(DigikabAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onValue(Object value) {
        alert.progressBar.setVisibility(View.GONE);
        if (value == null)
            alert.pickupFlipper.setDisplayedChild(2);
        else
            alert.pickupFlipper.setDisplayedChild(1);
    }
}
