/*
 * Turns a list dialog choice into a tariff. It takes the entry at that index in
 * fragment.serviceProviders and applies it with the private flag fixed at construction, so the
 * dialog items must be in the same order as that list.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.IndexListener;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.splunk.mint.Mint;

class ServiceProviderDialogListener implements IndexListener {
    final boolean isPrivate;
    final GPSMeterFragment fragment;

    ServiceProviderDialogListener(GPSMeterFragment fragment, boolean isPrivate) {
        this.fragment = fragment;
        this.isPrivate = isPrivate;
    }

    @Override
    public void onIndex(int index) {
        // The breadcrumb records the index before the lookup.
        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-showServiceProviderList-listDialog-itemClicked-" + index);
        BaseTariff serviceProvider = fragment.serviceProviders.get(index);
        fragment.applyTariff(isPrivate,serviceProvider);
    }
}
