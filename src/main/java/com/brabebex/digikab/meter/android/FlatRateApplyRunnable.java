/*
 * Posted to the service spinner after a flat-rate tariff is applied. It selects that tariff's
 * service by name and then posts the spinner listener rebind.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.tariff.BaseTariff;

class FlatRateApplyRunnable implements Runnable {
    final FlatRateCallback parent;
    final BaseTariff provider;

    FlatRateApplyRunnable(FlatRateCallback parent, BaseTariff provider) {
        this.parent = parent;
        this.provider = provider;
    }

    @Override
    public void run() {
        this.parent.outer.fragment.selectServiceByName(this.provider.getServiceProvider());
        // The rebind is posted so it runs after the selection above has been processed.
        this.parent.outer.fragment.serviceSpinner.post(new SpinnerRebindRunnable(this));
    }
}
