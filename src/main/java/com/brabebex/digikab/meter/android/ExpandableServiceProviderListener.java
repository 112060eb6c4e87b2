/*
 * Handles clicks on service provider entries. It reads the clicked view's tag as a string map,
 * leaves a Mint breadcrumb naming its "service_provider" entry, then asks GPSMeterFragment to
 * select that tariff using the private flag fixed at construction.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.splunk.mint.Mint;

import java.util.Map;

class ExpandableServiceProviderListener implements View.OnClickListener {
    final GPSMeterFragment fragment;
    final boolean isPrivate;

    ExpandableServiceProviderListener(GPSMeterFragment fragment, boolean isPrivate) {
        this.fragment = fragment;
        this.isPrivate = isPrivate;
    }


    @Override
    public void onClick(View v) {
        @SuppressWarnings("unchecked")
        Map<String, String> spRecord;
        // The tag must be a Map; the cast cannot check its key and value types.
        spRecord = (Map<String, String>) v.getTag();
        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-showServiceProviderList-expandableListDialog-itemClicked-"
                + spRecord.get("service_provider"));

        fragment.selectTariffFromCity(spRecord, isPrivate);
    }
}
