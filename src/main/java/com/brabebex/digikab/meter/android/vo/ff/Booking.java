/*
 * Plain bean for a booking: a customer, a driver, from and to addresses, a completion flag and a
 * creation time. Each has a getter and a setter with no validation. complete starts false and the
 * reference fields start null. getCreatedAt returns the stored Date object itself, so changing
 * that object changes the booking.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import java.util.Date;

/**
 * Booking made by a customer; driver stays null until a driver accepts it.
 */
public class Booking {
	private Customer customer;
	private MyFFUser driver;
	private boolean complete;
	private String fromAddress;
	private String toAddress;
	private Date createdAt;
	
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public MyFFUser getDriver() {
		return driver;
	}
	public void setDriver(MyFFUser driver) {
		this.driver = driver;
	}
	public boolean isComplete() {
		return complete;
	}
	public void setComplete(boolean complete) {
		this.complete = complete;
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
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
}
