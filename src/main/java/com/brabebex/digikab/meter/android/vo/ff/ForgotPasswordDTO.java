/*
 * Single-field bean; userName stays null until setUserName is called.
 */
package com.brabebex.digikab.meter.android.vo.ff;

/**
 * Password reset request for a user name.
 */
public class ForgotPasswordDTO {
	private String userName;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
