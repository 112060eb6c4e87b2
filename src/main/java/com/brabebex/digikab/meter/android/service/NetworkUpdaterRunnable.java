/*
 * Sends the last known location to the server once. When there is none yet, it restarts the
 * location provider and tries again 2000 ms later.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.Handler;
import android.util.Log;

import com.brabebex.digikab.meter.android.location.WakeLockManager;
import com.brabebex.digikab.meter.android.util.AppSettings;

class NetworkUpdaterRunnable implements Runnable {
    /**
     * A one-element array, so the retry count is shared with whoever created it and is kept
     * between runs.
     */
    final int[] retries;
    final GPSService service;
    final Handler handler;

    NetworkUpdaterRunnable(GPSService service, int[] retries, Handler handler) {
        this.service = service;
        this.retries = retries;
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.i(GPSService.TAG, "setEntityLocation() networkUpdaterTask run() called");
        if (AppSettings.lastLocation != null) {
            ServiceApi.updateLocation(AppSettings.lastLocation.getLongitude(), AppSettings.lastLocation.getLatitude());
            retries[0] = 0;
        } else {
            retries[0] += 1;
            // Counting from zero, the first nine failed runs restart and repost; the tenth
            // releases the wake lock and resets the count, which ends the retries.
            if (retries[0] < 10) {
                service.locationProvider.restart();
                handler.postDelayed(this, 2000);
            } else {
                WakeLockManager.release();
                retries[0] = 0;
            }
        }
    }
}
