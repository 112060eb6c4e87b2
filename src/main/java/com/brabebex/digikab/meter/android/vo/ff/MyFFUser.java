/*
 * Extends FFUser with driver profile fields: company name, contact number, an FFGeoLocation, an
 * int status, a user type string, app version, last trip time and receipt count. Every field has a
 * plain getter and setter with no checks, so any int is accepted for status and receiptCount.
 * Those two start at 0, and the object fields start null until set.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import com.zenlafen.ffef.FFGeoLocation;
import com.zenlafen.ffef.FFUser;

import java.util.Date;

/**
 * Backend user with the driver's profile, position and status; name and email come from FFUser.
 */
public class MyFFUser extends FFUser {
	private String companyName;
	private String contactNumber;
	private FFGeoLocation location;
	private int status;
	private String userType;
	private String appVersion;
	private Date lastTripAt;
	private int receiptCount;
	
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getContactNumber() {
		return contactNumber;
	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	public FFGeoLocation getLocation() {
		return location;
	}
	public void setLocation(FFGeoLocation location) {
		this.location = location;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public Date getLastTripAt() {
		return lastTripAt;
	}
	/**
	 * The Date is stored by reference, not copied, so later changes to the caller's Date show up
	 * here.
	 */
	public void setLastTripAt(Date lastTripAt) {
		this.lastTripAt = lastTripAt;
	}
	public int getReceiptCount() {
		return receiptCount;
	}
	public void setReceiptCount(int receiptCount) {
		this.receiptCount = receiptCount;
	}
}
