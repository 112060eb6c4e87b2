/*
 * Saves a tariff, together with the previous tariff id, through saveTariff on a worker thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Tariff;

final class TariffSaveTask extends AsyncTask<Void, Integer, Boolean> {
    final Tariff tariff;
    final ResultCallback callback;
    final String previousTariffId;

    TariffSaveTask(Tariff tariff, String previousTariffId, ResultCallback callback) {
        this.tariff = tariff;
        this.previousTariffId = previousTariffId;
        this.callback = callback;
    }

    protected Boolean doInBackground(Void... none) {
        return saveInBackground();
    }

    /**
     * The callback goes straight to saveTariff, so the data store reports the outcome; the task
     * itself always returns null and posts nothing.
     */
    protected Boolean saveInBackground() {
        ZenlaFenDataStore.getInstance().saveTariff(tariff, previousTariffId, callback);
        return null;
    }
}
