/*
 * Links fetchRevenueStats to RevenueStatsTask: onValue writes the delivered stats object into the
 * task's public result field. No other ResultCallback method is overridden here.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores the fetched revenue stats on the task for fetch to return.
 */
class RevenueStatsCallback extends ResultCallback {
    final RevenueStatsTask owner;

    RevenueStatsCallback(RevenueStatsTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(Object stats) {
        owner.result = stats;
    }
}
