/*
 * Runs trip creation off the main thread. doInBackground calls createTrip, which hands every field
 * to the data store along with a TripCreateCallback bound to this task. onPostExecute then passes
 * the returned value to the caller's callback on the main thread. The callback writes into result,
 * the only field the task changes after construction.
 */
package com.brabebex.digikab.meter.android.service;

import android.location.Location;
import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Booking;

/**
 * Creates a trip via createTrip in the background, passing every constructor value unchanged, and
 * delivers the created trip through onValue.
 */
final class TripCreateTask extends AsyncTask<Void, Integer, Object> {
    final ResultCallback callback;
    final String cabId;
    final Location startLocation;
    final Location endLocation;
    final String startAddress;
    final String endAddress;
    final float distance;
    final float fare;
    final float waitingTime;
    final float waitingFare;
    final float nightFare;
    final String tariffId;
    final Booking booking;
    /**
     * Written only by TripCreateCallback.onValue and read once, in createTrip, right after the
     * data store call.
     */
    Object result;

    TripCreateTask(String cabId, Location startLocation, Location endLocation, String startAddress, String endAddress, float distance, float fare, float waitingTime, float waitingFare, float nightFare, String tariffId, Booking booking, ResultCallback callback) {
        this.cabId = cabId;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.distance = distance;
        this.fare = fare;
        this.waitingTime = waitingTime;
        this.waitingFare = waitingFare;
        this.nightFare = nightFare;
        this.tariffId = tariffId;
        this.booking = booking;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... e) {
        // The value returned here on the worker thread is what onPostExecute receives as its
        // argument.
        return createTrip();
    }

    /**
     * Returns what TripCreateCallback stored before createTrip returned; otherwise null, and null
     * is still passed to the callback.
     */
    protected Object createTrip() {
        ZenlaFenDataStore.getInstance().createTrip(cabId, startLocation, endLocation, startAddress, endAddress, distance, fare, waitingTime, waitingFare, nightFare, tariffId, booking, new TripCreateCallback(this));
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Receives the value createTrip returned, not a fresh read of the result field.
        callback.onValue(result);
    }
}
