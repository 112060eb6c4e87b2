/*
 * Geocoding result handler for WelcomeActivity. The first address becomes the stored last address,
 * city and full address. A null list disconnects and then reconnects the location client.
 */
package com.brabebex.digikab.meter.android;

import android.location.Address;

import com.brabebex.digikab.meter.android.callbacks.AddressListListener;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;

import java.util.ArrayList;

class WelcomeAddressCallback implements AddressListListener {
	
	final WelcomeActivity activity ;
	
	WelcomeAddressCallback(WelcomeActivity activity) {
		this.activity = activity ;
	}
	
	@Override
	public void onAddresses(ArrayList<Address> addresses) {
		if (addresses != null) {
			// A non-null list must hold at least one address for get(0) to succeed.
			AppSettings.lastAddress = addresses.get(0) ;
			AppSettings.setCity(AppUtils.getCityName(AppSettings.lastAddress)) ;
			AppSettings.fullAddress = AppUtils.getFullAddress(AppSettings.lastAddress) ;
		} else {
			activity.locationClient.disconnect();
			activity.locationClient.connect();
		}
	}

}
