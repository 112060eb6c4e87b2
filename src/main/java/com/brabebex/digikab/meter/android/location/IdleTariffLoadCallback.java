package com.brabebex.digikab.meter.android.location;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

/**
 * Discards any loaded list; nothing is stored or broadcast.
 */
class IdleTariffLoadCallback extends ResultCallback {

    final TariffSync owner;

    IdleTariffLoadCallback(TariffSync owner) {
        this.owner = owner;
    }

    @Override
    public void onList(List list) {
    }
}
