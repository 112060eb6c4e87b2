/*
 * Receives a tariff list result and ignores it, leaving the sync owner unchanged.
 */
package com.brabebex.digikab.meter.android.location;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

class EmptyTariffLoadCallback extends ResultCallback {

    final TariffSync owner;

    EmptyTariffLoadCallback(TariffSync owner) {
        this.owner = owner;
    }

    @Override
    public void onList(List list) {
    }
}
