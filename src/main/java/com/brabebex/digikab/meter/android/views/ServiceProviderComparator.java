/*
 * Orders FareRecord objects by service provider name ignoring case, so "auto" sorts before "Cab";
 * CityServicesFragment uses it to sort a city's services before listing them.
 */
package com.brabebex.digikab.meter.android.views;

import com.brabebex.digikab.meter.android.vo.FareRecord;

import java.util.Comparator;

class ServiceProviderComparator implements Comparator {

	final CityServicesFragment owner;
	
	ServiceProviderComparator(CityServicesFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareProviders((FareRecord)arg0, (FareRecord)arg1);
	}
	
	public int compareProviders(FareRecord rec1, FareRecord rec2) {
		return rec1.serviceProvider.compareToIgnoreCase(rec2.serviceProvider);
	}

}
