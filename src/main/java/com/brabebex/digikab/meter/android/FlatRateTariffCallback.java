/*
 * Handles the flat-rate input popup's answer for GPSMeterFragment. An entered Float is saved under
 * flat_rate, turned into the active tariff and selected. Any other answer falls back to asking for
 * a service provider.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.util.AppSettings;

/**
 * Applies a flat rate from the input popup, or asks for a provider if none was entered.
 */
class FlatRateTariffCallback extends ResultCallback {
    final GPSMeterFragment fragment;
    /**
     * A one-slot holder, so the caller sees the replaced tariff in slot 0.
     */
    final BaseTariff[] tariffs;

    FlatRateTariffCallback(GPSMeterFragment fragment, BaseTariff[] tariffs) {
        this.fragment = fragment;
        this.tariffs = tariffs;
    }

    @Override
    public void onValue(Object value) {
        // A cancelled popup passes null, so this branch runs only for an entered amount.
        if (value != null && value instanceof Float) {
            Float flatRate = (Float) value;
            AppSettings.putFloat("flat_rate", flatRate);

            // applyFareUnits gets the old slot-0 tariff and its return replaces it before
            // selectTariff, so the caller's array and the selected tariff are the same object.
            tariffs[0] = fragment.applyFareUnits(flatRate, tariffs[0]);
            fragment.selectTariff(tariffs[0]);
        } else {
            // The provider prompt appears only when no tariff is active.
            if (fragment.getCurrentTariff() == null) {
                //prompt to select service provider
                fragment.onSelectServiceClick();
            }
        }
    }
}
