/*
 * Looks up account stats for a period off the UI thread and delivers them to the caller's
 * ResultCallback on the UI thread through onPostExecute.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Same pattern as RevenueStatsTask, but looks up account stats instead of revenue stats for the
 * period.
 */
final class AccountStatsTask extends AsyncTask<Void, Integer, Object> {
    final String period;
    final ResultCallback callback;
    /**
     * Written by AccountStatsCallback and read back by fetch once fetchAccountStats returns.
     */
    public Object result;

    AccountStatsTask(String period, ResultCallback callback) {
        this.period = period;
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
        ZenlaFenDataStore.getInstance().fetchAccountStats(period, new AccountStatsCallback(this));
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The callback gets fetch's return value, which is null when no stats were stored.
        callback.onValue(result);
    }
}
