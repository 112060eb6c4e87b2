/*
 * Feeds platform location callbacks into a CheckTariffsFragment by writing the fragment's fields
 * directly. Provider status changes toggle the fragment's locationAvailable flag. The first
 * non-null location is stored in the shared AppSettings.lastLocation and triggers the fragment's
 * address update. The fragment's listener is then unregistered, so updates stop after that one
 * reading.
 */
package com.brabebex.digikab.meter.android;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.brabebex.digikab.meter.android.util.AppSettings;

class CheckTariffsLocationListener implements LocationListener{
	final CheckTariffsFragment fragment;


	CheckTariffsLocationListener(final CheckTariffsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Any status other than these three constants leaves locationAvailable as it was.
		switch(status) {
		case LocationProvider.OUT_OF_SERVICE:
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			fragment.locationAvailable = false;
			break;
		case LocationProvider.AVAILABLE:
			fragment.locationAvailable = true;
			break;		
		}
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(CheckTariffsFragment.TAG, "onLocationChanged() called");

		if(location != null){
			AppSettings.lastLocation = location;

			fragment.setCurrentLocationAddress();

			Log.d(CheckTariffsFragment.TAG, "onLocationChanged() locationManager=" + fragment.locationManager);

			// The manager can be null; the location is still stored and the address still updated,
			// and only the unregister is skipped.
			if(fragment.locationManager != null){
				fragment.locationManager.removeUpdates(fragment.locationListener);
			}
		}
	}

}
