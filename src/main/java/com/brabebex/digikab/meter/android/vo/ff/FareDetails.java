/*
 * Bean describing a computed fare and the tariff and company it came from.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import java.util.Date;

public class FareDetails {
	private String tariffName;
	private Double fare;
	private String companyName;
	private String contactNumber;
	private Date updatedAt;
	private String distanceUnit;
	private String fareUnit;
	
	public String getTariffName() {
		return tariffName;
	}
	public void setTariffName(String tariffName) {
		this.tariffName = tariffName;
	}
	public Double getFare() {
		return fare;
	}
	public void setFare(Double fare) {
		this.fare = fare;
	}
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
	public Date getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	public String getDistanceUnit() {
		return distanceUnit;
	}
	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	public String getFareUnit() {
		// A fare unit of "rs" in any letter case, e.g. "Rs", is replaced by a backtick and stored
		// back, so later reads return the backtick; any other value, including null, is returned
		// unchanged.
		if((fareUnit != null) && (fareUnit.toLowerCase().equals("rs"))){
			fareUnit = "`";
		}
		return fareUnit;
	}
	public void setFareUnit(String fareUnit) {
		this.fareUnit = fareUnit;
	}
	

}
