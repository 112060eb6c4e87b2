package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

/**
 * Loads a list through fetchTariff in the background and delivers it through onList on the main
 * thread.
 */
final class FetchTripsTask extends AsyncTask<Void, Integer, List> {
    final String id;
    final ResultCallback callback;


    FetchTripsTask(String id, ResultCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    @Override
    protected List doInBackground(Void... v) {
        return loadTrips();
    }

    @Override
    protected void onPostExecute(List result) {
        notifyResult(result);
    }

    protected List loadTrips() {
        // One-element array lets TripsCallback hand back the list; it stays null unless the
        // callback ran before fetchTariff returned.
        final List[] results = new List[1];
        ZenlaFenDataStore.getInstance().fetchTariff(id, new TripsCallback(this, results));

        return results[0];
    }

    protected void notifyResult(List result) {
        callback.onList(result);
    }
}
