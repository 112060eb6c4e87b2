/*
 * Accepts a non-null location whose latitude is within ±90 and longitude within ±180, bounds
 * included. Latitude 90.0 passes, 90.1 fails, and NaN fails because its comparison is false.
 */
package com.brabebex.digikab.meter.android.util;

import android.location.Location;

public class LocationValidator {
	private static final String TAG = LocationValidator.class.getSimpleName();

	private LocationValidator() {
	}

	public static boolean isValidLocation(Location location) {		
		boolean flag = false;
		if (location != null){
			if (Math.abs(location.getLatitude()) <= 90.0){
				if(Math.abs(location.getLongitude()) <= 180.0){
					return true;
				}					
			}
		}
		return flag;
	}
}
