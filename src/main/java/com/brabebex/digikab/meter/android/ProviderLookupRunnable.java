package com.brabebex.digikab.meter.android;

/**
 * Fills the provider spinner from a lookup result.
 */
class ProviderLookupRunnable implements Runnable {
    final GPSMeterFragment fragment;
    /**
     * Must not be null, because its toString() is read in run().
     */
    final Object result;

    ProviderLookupRunnable(GPSMeterFragment fragment, Object result) {
        this.fragment = fragment;
        this.result = result;
    }


    @Override
    public void run() {
        fragment.selectServiceByName(result.toString());

        // Re-attach the selection listener once the spinner has been set up.
        fragment.serviceSpinner.post(new ProviderLookupPostRunnable(this));
    }
}
