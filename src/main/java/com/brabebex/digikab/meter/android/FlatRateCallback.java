/*
 * Handles the flat-rate amount entered in the fare popup. A Float is saved, the tariffs are loaded
 * if needed, and the amount is applied to the last tariff when that tariff is the system flat-rate
 * one. The tariff is then selected with the spinner listener detached. Any other last tariff leads
 * to a toast and a logged error. A non-Float result with no current tariff sends the user to
 * service selection.
 */
package com.brabebex.digikab.meter.android;

import android.widget.Toast;

import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.splunk.mint.Mint;

class FlatRateCallback extends ResultCallback {
    final TotalFareClickListener outer;

    FlatRateCallback(TotalFareClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onValue(Object object) {
        if (object != null && object instanceof Float) {
            try {
                Float value = (Float) object;
                AppSettings.putFloat("flat_rate", value);

                if (this.outer.fragment.serviceProviders == null) {
                    // Tariffs are loaded on first use so the lookup below has a list.
                    this.outer.fragment.loadTariffs(AppSettings.getCity());
                }

                // The flat-rate tariff is expected in the last slot. An empty list throws here,
                // and the catch below logs it.
                BaseTariff serviceProvider = this.outer.fragment.serviceProviders.get(this.outer.fragment.serviceProviders.size() - 1);

                if (serviceProvider != null && serviceProvider.getServerId() != null && serviceProvider.getServerId().equals("system_flat_rate_tariff")) {
                    serviceProvider = this.outer.fragment.applyFareUnits(value, serviceProvider);
                    this.outer.fragment.selectTariff(serviceProvider);
                    // Detaching the listener keeps the programmatic selection from running
                    // onServiceItemSelected. SpinnerRebindRunnable attaches a new one afterwards.
                    this.outer.fragment.serviceSpinner.setOnItemSelectedListener(null);
                    this.outer.fragment.serviceSpinner.post(new FlatRateApplyRunnable(this, serviceProvider));
                } else if(this.outer.fragment.isAdded()){
                    Toast.makeText(this.outer.fragment.getActivity(),
                            "Error occurred", Toast.LENGTH_SHORT).show();
                    Mint.logException(new Exception("Error occurred: serviceProvider=" + serviceProvider));
                }
            } catch (Exception e) {
                Mint.logException(e);
            }
        } else if (this.outer.fragment.getCurrentTariff() == null) {
            // A cancelled or invalid entry with no tariff chosen yet forces a service choice.
            this.outer.fragment.onSelectServiceClick();
        }
    }
}
