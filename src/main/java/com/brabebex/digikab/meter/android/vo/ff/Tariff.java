/*
 * Describes a tariff: its rates, night-charge window, units and owning account, plus a lowercase,
 * duplicate-free list of names the tariff applies to. That list starts empty in the constructor
 * and grows as setCityName and setKeywords run, while setCityNames replaces it outright.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import java.util.ArrayList;

public class Tariff {
	public Tariff() {
		super();
		// init must run before any setter, since setKeywords and setCityName add to cityNames and
		// would throw on a null list.
		init();
	}

	private void init() {
		cityNames = new ArrayList<String>();
	}

	private String guid;
	private String tariffName;
	private String fareUnit;
	private String distanceUnit;
	private String keywords;
	private String cityName;
	/**
	 * Lowercase names gathered from cityName and keywords, in order of first appearance.
	 */
	private ArrayList<String> cityNames;
	private float minDistance;
	private float minFare;
	private float ratePerUnit;
	private float waitChargePerHr;
	private float freeWaitTime;
	private String nightChargesFrom;
	private String nightChargesTo;
	private float nightChargesPercent;
	private Account account;
	
	
	public float getNightChargesPercent() {
		return nightChargesPercent;
	}
	public void setNightChargesPercent(float nightChargesPercent) {
		this.nightChargesPercent = nightChargesPercent;
	}
	public String getNightChargesTo() {
		return nightChargesTo;
	}
	public void setNightChargesTo(String nightChargesTo) {
		this.nightChargesTo = nightChargesTo;
	}
	public String getNightChargesFrom() {
		return nightChargesFrom;
	}
	public void setNightChargesFrom(String nightChargesFrom) {
		this.nightChargesFrom = nightChargesFrom;
	}
	public float getFreeWaitTime() {
		return freeWaitTime;
	}
	public void setFreeWaitTime(float freeWaitTime) {
		this.freeWaitTime = freeWaitTime;
	}
	public float getWaitChargePerHr() {
		return waitChargePerHr;
	}
	public void setWaitChargePerHr(float waitChargePerHr) {
		this.waitChargePerHr = waitChargePerHr;
	}
	public float getRatePerUnit() {
		return ratePerUnit;
	}
	public void setRatePerUnit(float ratePerUnit) {
		this.ratePerUnit = ratePerUnit;
	}
	public float getMinFare() {
		return minFare;
	}
	public void setMinFare(float minFare) {
		this.minFare = minFare;
	}
	public float getMinDistance() {
		return minDistance;
	}
	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}
	public String getTariffName() {
		return tariffName;
	}
	public void setTariffName(String tariffName) {
		this.tariffName = tariffName;
	}
	public String getFareUnit() {
		return fareUnit;
	}
	public void setFareUnit(String fareUnit) {
		this.fareUnit = fareUnit;
	}
	public String getDistanceUnit() {
		return distanceUnit;
	}
	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
		// The raw string stays in keywords while each comma-separated part is trimmed and
		// lowercased and added once, e.g. "Pune, pune ,PCMC" adds "pune" and "pcmc"; a null
		// argument throws NullPointerException at the split.
		String[] names = this.keywords.split(",");
		for(String name : names){
			if(!cityNames.contains(name.trim().toLowerCase())){
				cityNames.add(name.trim().toLowerCase());
			}
		}
	}
	
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
		// The city name is lowercased but not trimmed, unlike keywords, so " Pune" and "pune"
		// become two entries.
		if(!cityNames.contains(cityName.toLowerCase())){
			cityNames.add(cityName.toLowerCase());
		}
	}
	public ArrayList<String> getCityNames() {
		return cityNames;
	}
	public void setCityNames(ArrayList<String> cityNames) {
		// Replacing the list drops names added earlier; later setCityName and setKeywords calls
		// add to the new list.
		this.cityNames = cityNames;
	}
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	
}
