package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

/**
 * Writes the delivered list into the task's shared slot; the owner field is not read here.
 */
class TripsCallback extends ResultCallback {
    final FetchTripsTask owner;
    final List[] results;

    TripsCallback(FetchTripsTask owner, List[] results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void onList(List trips) {
        results[0] = trips;
    }
}
