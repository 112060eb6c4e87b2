package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Records the save outcome on the task so saveTrip can return it from the background thread.
 */
class TripSaveCallback extends ResultCallback {
    final TripSaveTask owner;

    TripSaveCallback(TripSaveTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onBoolean(Boolean success) {
        owner.result = success;
    }
}
