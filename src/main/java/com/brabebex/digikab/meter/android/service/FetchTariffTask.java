/*
 * Wraps a tariff lookup by city name in an AsyncTask. doInBackground calls loadTariffs, which asks
 * the ZenlaFenDataStore singleton for the city's tariffs and returns whatever the results array
 * holds. onPostExecute then passes that list, possibly null, to the ResultCallback on the main
 * thread. The callback given at construction must be non-null, because notifyResult calls it
 * without a check.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

/**
 * Loads a list through fetchTariff in the background and delivers it through onList on the main
 * thread.
 */
final class FetchTariffTask extends AsyncTask<Void, Integer, List> {
    final String cityName;
    final ResultCallback callback;


    FetchTariffTask(String cityName, ResultCallback callback) {
        this.cityName = cityName;
        this.callback = callback;
    }

    @Override
    protected List doInBackground(Void... v) {
        return loadTariffs();
    }

    @Override
    protected void onPostExecute(List result) {
        notifyResult(result);
    }

    protected List loadTariffs() {
        // One-element array lets FetchTariffCallback hand back the list; it stays null unless the
        // callback ran before fetchTariff returned.
        final List[] results = new List[1];
        ZenlaFenDataStore.getInstance().fetchTariff(cityName, new FetchTariffCallback(this, results));

        return results[0];
    }

    protected void notifyResult(List result) {
        callback.onList(result);
    }
}
