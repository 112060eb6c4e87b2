/*
 * Carries city rows, provider lists per city and service rows, each a string map.
 */
package com.brabebex.digikab.meter.android.vo;

import java.util.List;
import java.util.Map;

public class ServiceCatalog {
	public List<Map<String,String>> cities;
	public List<List<Map<String,String>>> providersByCity;
	public List<Map<String,String>> services;
	
}
