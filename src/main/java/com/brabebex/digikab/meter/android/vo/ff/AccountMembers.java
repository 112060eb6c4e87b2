package com.brabebex.digikab.meter.android.vo.ff;

import java.util.ArrayList;

/**
 * An account with its registered and invited users. Either list stays null until it is set.
 */
public class AccountMembers {
	private Account account;
	private ArrayList<MyFFUser> registeredUsers;
	private ArrayList<String> invitedUsers;
	
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
	public ArrayList<MyFFUser> getRegisteredUsers() {
		return registeredUsers;
	}
	public void setRegisteredUsers(ArrayList<MyFFUser> registeredUsers) {
		this.registeredUsers = registeredUsers;
	}
	public ArrayList<String> getInvitedUsers() {
		return invitedUsers;
	}
	public void setInvitedUsers(ArrayList<String> invitedUsers) {
		this.invitedUsers = invitedUsers;
	}
	
	/**
	 * Does nothing when no list is set or when no element equals user.
	 */
	public void removeUser(String user) {
		if(userExists(user))
		{
			registeredUsers.remove(user);
		}
		
	}
	/**
	 * An unset list counts as not containing the user.
	 */
	public boolean userExists(String user) {
		if((registeredUsers != null) && registeredUsers.contains(user))
		{
			return true;
		}
		return false;
	}
	
	
}
