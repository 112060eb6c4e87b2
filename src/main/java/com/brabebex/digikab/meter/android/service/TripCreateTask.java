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
    final String clientId;
    final Location startLocation;
    final Location endLocation;
    final String startAddress;
    final String endAddress;
    final float distance;
    final float duration;
    final float speed;
    final float heading;
    final float accuracy;
    final String status;
    final Booking booking;
    Object result;

    TripCreateTask(String clientId, Location startLocation, Location endLocation, String startAddress, String endAddress, float distance, float duration, float speed, float heading, float accuracy, String status, Booking booking, ResultCallback callback) {
        this.clientId = clientId;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.distance = distance;
        this.duration = duration;
        this.speed = speed;
        this.heading = heading;
        this.accuracy = accuracy;
        this.status = status;
        this.booking = booking;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... e) {
        return createTrip();
    }

    /**
     * Returns what TripCreateCallback stored before createTrip returned; otherwise null, and null
     * is still passed to the callback.
     */
    protected Object createTrip() {
        ZenlaFenDataStore.getInstance().createTrip(clientId, startLocation, endLocation, startAddress, endAddress, distance, duration, speed, heading, accuracy, status, booking, new TripCreateCallback(this));
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onValue(result);
    }
}
