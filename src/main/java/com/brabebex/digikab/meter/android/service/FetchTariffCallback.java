/*
 * Callback for FetchTariffTask that drops each delivered tariff list into slot 0 of an array
 * shared with its creator, overwriting any earlier list.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

/**
 * Writes the delivered list into the task's shared slot; the owner field is not read here.
 */
class FetchTariffCallback extends ResultCallback {
    final FetchTariffTask owner;
    /**
     * Must have at least one element; an empty array makes onList throw.
     */
    final List[] results;

    FetchTariffCallback(FetchTariffTask owner, List[] results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void onList(List tariffs) {
        results[0] = tariffs;
    }
}
