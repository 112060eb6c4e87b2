package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.tariff.Tariff2;

/**
 * Selects the flat-rate tariff's service in the spinner. It then posts the listener rebind to a
 * later message, so the listener returns only after the queued selection is handled.
 */
class FlatRateApplyRunnable implements Runnable {
    final FlatRateCallback parent;
    final Tariff2 provider;

    FlatRateApplyRunnable(FlatRateCallback parent, Tariff2 provider) {
        this.parent = parent;
        this.provider = provider;
    }

    @Override
    public void run() {
        this.parent.outer.fragment.selectServiceByName(this.provider.getServiceProvider());
        this.parent.outer.fragment.serviceSpinner.post(new SpinnerRebindRunnable(this));
    }
}
