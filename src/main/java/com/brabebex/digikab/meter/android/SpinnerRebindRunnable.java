/*
 * Reattaches a new selection listener to the service spinner once the flat-rate selection has been
 * applied.
 */
package com.brabebex.digikab.meter.android;

class SpinnerRebindRunnable implements Runnable {
    final FlatRateApplyRunnable parent;

    SpinnerRebindRunnable(FlatRateApplyRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.parent.outer.fragment.serviceSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this.parent.parent.outer.fragment));
    }
}
