/*
 * Receives values from the speed calculator for LocationPollRunnable. Each value resets the
 * reconnect tick count, except distance updates outside hired mode.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.NumberListener;
import com.brabebex.digikab.meter.android.util.AppSettings;

class PollingListener implements NumberListener {
    final LocationPollRunnable owner;

    PollingListener(LocationPollRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onNumber(float value) {
        owner.service.ticks = 0;
        owner.service.setSpeed(value);
    }

    @Override
    public void onNumber(double value) {
        // Outside hired mode this does nothing, so ticks keep counting toward a reconnect.
        if (owner.service.mode.equals("mode_hired")) {
            owner.service.ticks = 0;
            AppSettings.firstRun = false;
            owner.service.updateDistance();
        }
    }
}
