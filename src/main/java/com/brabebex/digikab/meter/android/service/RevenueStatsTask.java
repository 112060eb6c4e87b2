/*
 * Pairs with RevenueStatsCallback. fetch passes the period, plus a callback bound to this task, to
 * fetchRevenueStats and returns the result field, which doInBackground hands to onPostExecute. The
 * caller's ResultCallback then gets that object through onValue, and receives null when nothing
 * had been stored.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Fetches revenue stats for one period in the background and delivers them through onValue on the main
 * thread.
 */
final class RevenueStatsTask extends AsyncTask<Void, Integer, Object> {
    final String period;
    final ResultCallback callback;
    public Object result;

    RevenueStatsTask(String period, ResultCallback callback) {
        this.period = period;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... none) {
        return fetch();
    }

    /**
     * Returns only what RevenueStatsCallback stored before fetchRevenueStats returned, otherwise
     * null.
     */
    protected Object fetch() {
        ZenlaFenDataStore.getInstance().fetchRevenueStats(period, new RevenueStatsCallback(this));
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onValue(result);
    }
}
