/*
 * Stores the expireAccount value on its NoArgFetchTask so fetch can return it to onPostExecute.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class NoArgFetchCallback extends ResultCallback {
    final NoArgFetchTask owner;

    NoArgFetchCallback(NoArgFetchTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(Object value) {
        owner.result = value;
    }
}
