/*
 * Orders city rows, each a map of strings, by their "city" value ignoring case, so "delhi" sorts
 * before "Mumbai"; CityNamesLoadCallback uses it to sort the city list before display.
 */
package com.brabebex.digikab.meter.android.views;

import java.util.Comparator;
import java.util.Map;

class CityNameComparator implements Comparator {

	final CityNamesLoadCallback owner;
	
	CityNameComparator(CityNamesLoadCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareCities((Map<String,String>)arg0, (Map<String,String>)arg1);
	}
	
	public int compareCities(Map<String,String> rec1, Map<String,String> rec2) {
		return rec1.get("city").compareToIgnoreCase(rec2.get("city"));
	}

}
