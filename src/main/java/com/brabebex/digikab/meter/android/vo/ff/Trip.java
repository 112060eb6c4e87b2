/*
 * Records one metered trip: fare components, distance and wait time, locations and addresses, the
 * tariff and account used, the driver, and either a booking or a direct customer. Most members are
 * plain accessors; only the customer pair checks the booking, so a trip with a booking always
 * reports the booking's customer. TripReceiptDTO.populate copies this object into a receipt.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import com.zenlafen.ffef.FFGeoLocation;

import java.util.Date;

public class Trip {
	private float fare;
	private FFGeoLocation startLocation;
	private FFGeoLocation endLocation;
	private float distance;
	private String cabId;
	private float totalFare;
	private float waitCharges;
	private float waitTime;
	private float nightCharges;
	private float extras;
	private Tariff tariff;
	private Account account;
	private Booking booking;
	private MyFFUser driver;
	/**
	 * Holds the argument only when no booking was set at the time setCustomer ran; getCustomer
	 * ignores it once a booking is set.
	 */
	private Customer customer;
	private String fromAddress;
	private String toAddress;
	private boolean receiptSent;
	private Date createdAt;
	private String guid;
	
	
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getCabId() {
		return cabId;
	}
	public void setCabId(String cabId) {
		this.cabId = cabId;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public FFGeoLocation getEndLocation() {
		return endLocation;
	}
	public void setEndLocation(FFGeoLocation endLocation) {
		this.endLocation = endLocation;
	}
	public float getFare() {
		return fare;
	}
	public void setFare(float fare) {
		this.fare = fare;
	}
	
	public FFGeoLocation getStartLocation() {
		return startLocation;
	}
	public void setStartLocation(FFGeoLocation startLocation) {
		this.startLocation = startLocation;
	}
	public float getTotalFare() {
		return totalFare;
	}
	public void setTotalFare(float totalFare) {
		this.totalFare = totalFare;
	}
	public float getWaitCharges() {
		return waitCharges;
	}
	public void setWaitCharges(float waitCharges) {
		this.waitCharges = waitCharges;
	}
	public float getWaitTime() {
		return waitTime;
	}
	public void setWaitTime(float waitTime) {
		this.waitTime = waitTime;
	}
	public float getNightCharges() {
		return nightCharges;
	}
	public void setNightCharges(float nightCharges) {
		this.nightCharges = nightCharges;
	}
	public float getExtras() {
		return extras;
	}
	public void setExtras(float extras) {
		this.extras = extras;
	}
	public Tariff getTariff() {
		return tariff;
	}
	public void setTariff(Tariff tariff) {
		this.tariff = tariff;
	}
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
	public Booking getBooking() {
		return booking;
	}
	public void setBooking(Booking booking) {
		this.booking = booking;
	}
	public MyFFUser getDriver() {
		return driver;
	}
	public void setDriver(MyFFUser driver) {
		this.driver = driver;
	}
	public Customer getCustomer() {
		// A booking takes precedence whatever this field holds: set customer A, then a booking
		// whose customer is B, and getCustomer returns B.
		if(booking == null){
			return customer;
		}
		return booking.getCustomer();
	}
	public void setCustomer(Customer customer) {
		// With a booking present the argument is ignored and the booking's current customer is
		// copied into the field; that copy is not refreshed if the booking changes later.
		if(booking == null){
			this.customer = customer;
		}else{
			this.customer = booking.getCustomer();
		}
	}
	public String getFromAddress() {
		return fromAddress;
	}
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	public String getToAddress() {
		return toAddress;
	}
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	public boolean isReceiptSent() {
		return receiptSent;
	}
	public void setReceiptSent(boolean receiptSent) {
		this.receiptSent = receiptSent;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	
	
}
