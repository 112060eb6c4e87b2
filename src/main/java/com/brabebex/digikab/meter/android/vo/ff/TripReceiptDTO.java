/*
 * Flat, public-field snapshot of a trip for a receipt, filled once by populate from a Trip, so
 * later changes to the trip are not reflected.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import java.util.Date;

public class TripReceiptDTO {
	public float fare;
	public float totalFare;
	public float waitCharges;
	public float waitTime;
	public float nightCharges;
	public float extras;
	public float distance;
	public String distanceUnit;
	public String fareUnit;
	public String guid;
	public String fromAddress;
	public String toAddress;
	public Date createdAt;
	public String customerEmail;
	public String customerName;
	public String driverEmail;
	public String contactNumber;
	public TripReceiptDTO() {
		super();
	}
	public void populate(Trip trip) {
		this.guid = trip.getGuid();
		
		this.distance = trip.getDistance();
		this.fare = trip.getFare();
		this.totalFare = trip.getTotalFare();
		this.waitCharges = trip.getWaitCharges();
		this.waitTime = trip.getWaitTime();
		this.nightCharges = trip.getNightCharges();
		this.extras = trip.getExtras();
		this.fromAddress = trip.getFromAddress();
		this.toAddress = trip.getToAddress();
		this.createdAt = trip.getCreatedAt();
		
		Tariff tariff = trip.getTariff();
		// Without a tariff the unit fields keep their previous values, which are null on a fresh
		// object.
		if(tariff != null){
			this.fareUnit = tariff.getFareUnit();
			this.distanceUnit = tariff.getDistanceUnit();
		}
		
		// getCustomer prefers the booking's customer, so the receipt names whoever the booking
		// holds.
		Customer customer = trip.getCustomer();
		if(customer != null){
			this.customerName = customer.getName();
			this.customerEmail = customer.getEmail();
			this.contactNumber = customer.getContactNumber();
		}
		
		
		MyFFUser driver = trip.getDriver();
		if(driver != null){
			this.driverEmail = driver.getEmail();
		}
		
	}
	

}
