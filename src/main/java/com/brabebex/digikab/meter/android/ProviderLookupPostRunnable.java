/*
 * Attaches a fresh SpinnerItemSelectedListener to the fragment's service spinner; it reaches the
 * fragment through the ProviderLookupRunnable that posted it.
 */
package com.brabebex.digikab.meter.android;

class ProviderLookupPostRunnable implements Runnable {
    final ProviderLookupRunnable task;

    ProviderLookupPostRunnable(ProviderLookupRunnable task) {
        this.task = task;
    }


    @Override
    public void run() {
        task.fragment.serviceSpinner
                .setOnItemSelectedListener(new SpinnerItemSelectedListener(task.fragment));
    }
}
