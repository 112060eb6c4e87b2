package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

/**
 * Sends one trip's receipt off the main thread and reports the outcome as a Boolean to the
 * callback on the main thread.
 */
final class TripSaveTask extends AsyncTask<Void, Integer, Boolean> {
    final ResultCallback callback;
    final Trip trip;
    public Boolean result;

    TripSaveTask(Trip trip, ResultCallback callback) {
        this.trip = trip;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        return saveTrip();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    /**
     * Returns whatever TripSaveCallback wrote before saveTrip returned; if it has not been called
     * yet, this is null.
     */
    protected Boolean saveTrip() {
        ZenlaFenDataStore.getInstance().sendTripReceipt(trip, new TripSaveCallback(this));
        return result;
    }

    protected void notifyResult(Boolean result) {
        callback.onBoolean(result);
    }
}
