/*
 * Mutable bean for an account's settings, owner and last transaction, read and written only
 * through its accessors. The two unit getters are the only ones with behaviour: they normalise an
 * empty unit before returning it.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import com.brabebex.digikab.meter.android.util.AppUtils;

import java.util.Date;

public class Account {
	private boolean active;
	private MyFFUser owner;
	private boolean adSupported;
	private String accountType;
	private int maxUsers;
	private Date expiryDate;
	private int changeoverSpeed;
	private String fareUnit;
	private String distanceUnit;
	private Transaction lastTransaction;
	
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public MyFFUser getOwner() {
		return owner;
	}
	public void setOwner(MyFFUser owner) {
		this.owner = owner;
	}
	public boolean isAdSupported() {
		return adSupported;
	}
	public void setAdSupported(boolean adSupported) {
		this.adSupported = adSupported;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public int getMaxUsers() {
		return maxUsers;
	}
	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	public int getChangeoverSpeed() {
		return changeoverSpeed;
	}
	public void setChangeoverSpeed(int changeoverSpeed) {
		this.changeoverSpeed = changeoverSpeed;
	}
	public String getFareUnit() {
		// When AppUtils.isEmptyString reports the unit empty, the field is overwritten with an
		// empty string, so this getter changes state and later reads return the stored value.
		if(AppUtils.isEmptyString(fareUnit))
		{
			fareUnit = "";
		}
		return fareUnit;
	}
	public void setFareUnit(String fareUnit) {
		this.fareUnit = fareUnit;
	}
	public String getDistanceUnit() {
		// Same normalisation as getFareUnit, for the distance unit.
		if(AppUtils.isEmptyString(distanceUnit))
		{
			distanceUnit = "";
		}
		return distanceUnit;
	}
	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	public Transaction getLastTransaction() {
		return lastTransaction;
	}
	public void setLastTransaction(Transaction lastTransaction) {
		this.lastTransaction = lastTransaction;
	}
	
		
	
}
