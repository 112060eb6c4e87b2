/*
 * Sends a longitude and latitude to the data store's updateLocation on a worker thread; nothing is
 * reported back and the task's result is always null.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

final class LocationUpdateTask extends AsyncTask<Void, Integer, Boolean> {
    final double longitude;
    final double latitude;

    LocationUpdateTask(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    protected Boolean doInBackground(Void... v) {
        return updateLocation();
    }

    protected Boolean updateLocation() {
        ZenlaFenDataStore.getInstance().updateLocation(longitude, latitude);
        return null;
    }
}
