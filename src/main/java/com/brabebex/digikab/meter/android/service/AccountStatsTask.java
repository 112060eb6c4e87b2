package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Same pattern as RevenueStatsTask, but looks up account stats by name instead of revenue stats by
 * id.
 */
final class AccountStatsTask extends AsyncTask<Void, Integer, Object> {
    final String name;
    final ResultCallback callback;
    public Object result;

    AccountStatsTask(String name, ResultCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... none) {
        return fetch();
    }

    /**
     * Result is null unless AccountStatsCallback ran before fetchAccountStats returned.
     */
    protected Object fetch() {
        ZenlaFenDataStore.getInstance().fetchAccountStats(name, new AccountStatsCallback(this));
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onValue(result);
    }
}
