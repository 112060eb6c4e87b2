package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

/**
 * Deletes a tariff by id in the background; no outcome is reported and the task always yields
 * null.
 */
final class DeleteTariffTask extends AsyncTask<Void, Integer, Boolean> {
    final String id;

    DeleteTariffTask(String id) {
        this.id = id;
    }

    protected Boolean doInBackground(Void... none) {
        return deleteInBackground();
    }

    protected Boolean deleteInBackground() {
        ZenlaFenDataStore.getInstance().deleteTariff(id);
        return null;
    }
}
