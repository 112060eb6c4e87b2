/*
 * Deletes the tariff with the given id through ZenlaFenDataStore on a background thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

/**
 * Deletes a tariff by id in the background; no outcome is reported and the task always yields
 * null.
 */
final class DeleteTariffTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Passed to deleteTariff as is; no null or empty check happens here.
     */
    final String tariffId;

    DeleteTariffTask(String tariffId) {
        this.tariffId = tariffId;
    }

    protected Boolean doInBackground(Void... none) {
        return deleteInBackground();
    }

    protected Boolean deleteInBackground() {
        ZenlaFenDataStore.getInstance().deleteTariff(tariffId);
        return null;
    }
}
