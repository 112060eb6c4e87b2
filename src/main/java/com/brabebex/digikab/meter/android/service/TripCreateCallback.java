/*
 * Stores the created trip on its TripCreateTask so createTrip can return it for onPostExecute.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class TripCreateCallback extends ResultCallback {
    final TripCreateTask owner;

    TripCreateCallback(TripCreateTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(Object trip) {
        owner.result = trip;
    }
}
