/*
 * Holds the owning AccountStatsTask; each onValue overwrites its result field, so the last value
 * delivered before fetch reads it is the one kept.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores the fetched account stats on the task for fetch to return.
 */
class AccountStatsCallback extends ResultCallback {
    final AccountStatsTask owner;

    AccountStatsCallback(AccountStatsTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(Object stats) {
        owner.result = stats;
    }
}
