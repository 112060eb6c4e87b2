/*
 * Groups an account with its registered users and invited user names, and lets callers check for
 * or remove a registered user by exact user name.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import java.util.ArrayList;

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
	 * Does nothing when no list is set or when no registered user has this user name.
	 */
	public void removeUser(String user) {
		if(userExists(user))
		{
			registeredUsers.remove(findUser(user));
		}
		
	}
	public boolean userExists(String user) {
		// The null check runs first, so findUser never iterates an unset list.
		if((registeredUsers != null) && findUser(user) != null)
		{
			return true;
		}
		return false;
	}

	private MyFFUser findUser(String user) {
		// Linear scan returning the first user whose name equals the argument exactly, including
		// letter case.
		for (MyFFUser registeredUser : registeredUsers) {
			if (user.equals(registeredUser.getUserName())) return registeredUser;
		}
		return null;
	}
	
	
}
