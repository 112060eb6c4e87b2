/*
 * Plain holder with public String fields and no behavior. FareRecordAdapter reads serviceProvider,
 * fareUnit, minFare, minDistance, distanceUnit and farePerUnit to build each row's text.
 */
package com.brabebex.digikab.meter.android.vo;

/**
 * One service row of user_cities_tbl joined with user_fares_tbl. Numbers are kept as text.
 */
public class FareRecord {
	public String city;
	public String keywords;
	public String distanceUnit;
	public String fareUnit;
	public String serviceProvider;
	public String minDistance;
	public String minFare;
	public String farePerUnit;
	public String waitChargePerUnit;
	public String freeWaitTime;
	public String nightChargesStartTime;
	public String nightChargesEndTime;
	public String nightChargesPercent;
	public String phoneNumbers;
	public String serverId;
}
