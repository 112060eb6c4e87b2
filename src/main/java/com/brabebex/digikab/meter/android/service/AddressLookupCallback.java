/*
 * Handles the result of a reverse-geocoding lookup for one location. It always clears the
 * service's in-progress flag. On a non-empty result it stores the location and the first address
 * on the service and in AppSettings, then calls notifyAddresses.
 */
package com.brabebex.digikab.meter.android.service;

import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.brabebex.digikab.meter.android.callbacks.AddressListListener;
import com.brabebex.digikab.meter.android.util.AppSettings;

import java.util.ArrayList;

class AddressLookupCallback implements AddressListListener {
    final GPSService service;
    final Location location;

    AddressLookupCallback(GPSService service, Location location) {
        this.service = service;
        this.location = location;
    }

    @Override
    public void onAddresses(ArrayList<Address> addresses) {
        try {
            // Cleared before the result is checked, so a null or empty result still lets a new
            // lookup start.
            service.geocodeStarted = false;
            if (addresses == null || addresses.isEmpty()) {
                Log.d(GPSService.TAG, "getAddressesFromLocation() failed for unknown reason");
            } else {
                service.lastLocation = location;
                service.lastAddress = addresses.get(0);
                AppSettings.lastAddress = service.lastAddress;
                service.notifyAddresses();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
