/*
 * Callback for trips sent by TripUpdateRunnable; it ignores the created value, so nothing is
 * reported back.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class NoOpCallback extends ResultCallback {
    final TripUpdateRunnable owner;

    NoOpCallback(TripUpdateRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(Object value) {
    }
}
