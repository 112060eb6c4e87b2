/*
 * Bean with a name, an email and a contact number. Each is a String that starts null and is set
 * and read only through its matching setter and getter.
 */
package com.brabebex.digikab.meter.android.vo.ff;

/**
 * Customer contact details.
 */
public class Customer {
	private String name;
	private String email;
	private String contactNumber;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getContactNumber() {
		return contactNumber;
	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
}
