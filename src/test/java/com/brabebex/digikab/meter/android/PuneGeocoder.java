/*
 * Stands in for the platform geocoder in the job tests. Any coordinates reverse-geocode to a
 * single address in Pune at those same coordinates. Only "Shivajinagar" and "Kharadi" resolve by
 * name. Both lookups build their address with TariffJobs.place and ignore maxResults.
 */
package com.brabebex.digikab.meter.android;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The device's geocoder for the job tests: every place is in Pune, and it finds two by name. */
@Implements(Geocoder.class)
public class PuneGeocoder {
	private static final Map<String, double[]> NAMED = Map.of(
			"Shivajinagar", new double[] {18.5308, 73.8475},
			"Kharadi", new double[] {18.5515, 73.9348});

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Always exactly one result, so code reading the first address never sees an empty list.
		return Collections.singletonList(TariffJobs.place("Pune", latitude, longitude));
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		// Names are matched exactly, so any other spelling or case gets no entry here.
		double[] at = NAMED.get(name);
		// An unknown name gives an empty list rather than null, as the platform geocoder does when
		// nothing matches.
		return at == null ? Collections.emptyList() : Collections.singletonList(TariffJobs.place("Pune", at[0], at[1]));
	}
}
