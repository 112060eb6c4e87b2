/*
 * Handles geocoded addresses for the current location on CheckTariffsFragment. The first address
 * becomes both the last and the start address in AppSettings and is shown in currentLocationText.
 * When the origin field is blank, it is also filled with the default current-location text. The
 * address's city is stored under the "city" preference, and a null result or a detached fragment
 * calls reconnectLocation instead.
 */
package com.brabebex.digikab.meter.android;

import android.content.SharedPreferences;
import android.location.Address;
import android.util.Log;

import com.brabebex.digikab.meter.android.callbacks.AddressListListener;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;

import java.util.ArrayList;

class CurrentLocationCallback implements AddressListListener {
    final CheckTariffsFragment fragment;

    CurrentLocationCallback(CheckTariffsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAddresses(ArrayList<Address> results) {
        // isAdded guards the view and resource access below. A non-null list must hold at least
        // one address, because get(0) is read without a size check.
        if (results != null && fragment.isAdded()) {
            AppSettings.lastAddress = results.get(0);
            Log.d(CheckTariffsFragment.TAG, "setCurrentLocationAddress() address loaded");
            // Start and last address refer to the same Address object.
            AppSettings.startAddress = AppSettings.lastAddress;
            fragment.currentLocationText.setText(AppUtils.formatAddressLines(AppSettings.lastAddress));
            // The origin is filled only when it is blank or whitespace, so text the user typed is
            // kept; focus then moves to the destination field so typing does not land in the
            // placeholder.
            if (fragment.fromText.getText().toString().trim().equals("")) {
                fragment.fromText.setTextColor(fragment.getResources()
                        .getColor(R.color.curLocDefInpText));
                fragment.fromText.setText(R.string.default_current_location_text);
                if (fragment.fromText.hasFocus()) {
                    fragment.toText.requestFocus();
                }
            }

            // set the current city when it manages to get location...
            final SharedPreferences appPreferences = Application
                    .getPreferences(fragment.getActivity());
            // commit writes the city synchronously before the callback returns.
            if (appPreferences != null) {
                String cityName = AppUtils.getCityName(AppSettings.lastAddress);
                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putString("city", cityName);
                editor.commit();
            }
        } else {
            // Reached both for a null result and for a fragment that is no longer added.
            fragment.reconnectLocation();
        }
    }
}
