package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores the fetched account stats on the task for fetch to return.
 */
class RemoteFetchByNameCallback extends ResultCallback {
    final RemoteFetchByNameTask owner;

    RemoteFetchByNameCallback(RemoteFetchByNameTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(Object stats) {
        owner.result = stats;
    }
}
