/*
 * Polls every 500 ms on the service's handler. Each run feeds the last known location to the speed
 * calculator, counts ticks since the last reported update, reconnects GPS after ten ticks and
 * refreshes the waiting fare.
 */
package com.brabebex.digikab.meter.android.service;

import android.util.Log;

import com.brabebex.digikab.meter.android.util.AppSettings;

class LocationPollRunnable implements Runnable {
    final GPSService service;

    LocationPollRunnable(GPSService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Rescheduled before any work, so each run queues the next one.
        service.handler.postDelayed(this, 500);
        if (service.speedCalculator != null && AppSettings.lastLocation != null) {
            service.speedCalculator.updateLocation(AppSettings.lastLocation, new PollingListener(this));
        }
        // Ten 500 ms ticks without an update trigger a soft reconnect.
        service.ticks += 1;
        if (service.ticks >= 10) {
            Log.d(GPSService.TAG, "doing softReconnect as 5000ms passed and no update received");
            service.gpsController.reconnect(service);
            service.ticks = 0;
        }
        service.updateWaitFare();
    }
}
