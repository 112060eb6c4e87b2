/*
 * Puts accounts straight into AppSettings through account() and checks the local validity rules
 * with no backend. Each account() call replaces the stored account, so each check applies only to
 * the newest one.
 */
package com.brabebex.digikab.meter.android.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Account;
import com.brabebex.digikab.meter.android.vo.ff.AccountMembers;
import com.brabebex.digikab.meter.android.vo.ff.MyFFUser;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/**
 * The account rules the jobs rest on: validity by expiry day or subscription, trial, web purchase,
 * and account membership by user name.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * One day in milliseconds, used to place an expiry a day ahead.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/**
	 * A last transaction is attached only when an item type is given; null leaves it unset.
	 */
	static Account account(String type, boolean active, Date expiry, String lastItemType) {
		Account account = new Account();
		account.setAccountType(type);
		account.setActive(active);
		account.setExpiryDate(expiry);
		if (lastItemType != null) {
			Transaction tx = new Transaction();
			tx.setItemType(lastItemType);
			account.setLastTransaction(tx);
		}
		AppSettings.setAccount(account);
		return account;
	}

	@Test
	public void anAccountIsValidUntilItsExpiryDayOrWhileSubscribed() {
		account("trial", true, new Date(System.currentTimeMillis() + DAY), null);
		assertTrue(AppSettings.isActiveAccount2());
		assertTrue(AppSettings.isTrialAccount());
		assertFalse(AppSettings.hasActiveWebPurchase2());

		// An expiry at the current moment is not valid.
		account("trial", true, new Date(), null);
		assertFalse(AppSettings.isActiveAccount2());

		// An inactive flag outweighs a future expiry.
		account("premium", false, new Date(System.currentTimeMillis() + DAY), null);
		assertFalse(AppSettings.isActiveAccount2());

		// With no expiry, a subs transaction keeps the account valid, and with no transaction at
		// all it is not.
		account("premium", true, null, "subs");
		assertTrue(AppSettings.isActiveAccount2());
		assertFalse(AppSettings.hasActiveWebPurchase2());

		account("premium", true, null, null);
		assertFalse(AppSettings.isActiveAccount2());

		// An inapp purchase with a future expiry counts as an active web purchase, which the subs
		// case above did not.
		account("premium", true, new Date(System.currentTimeMillis() + DAY), "inapp");
		assertTrue(AppSettings.hasActiveWebPurchase2());
	}

	@Test
	public void membersAreFoundAndRemovedByUserName() {
		MyFFUser user = new MyFFUser();
		user.setUserName("max@example.com");
		AccountMembers members = new AccountMembers();
		members.setRegisteredUsers(new ArrayList<MyFFUser>());
		members.getRegisteredUsers().add(user);

		// Lookup and removal both go by user name on the registered list.
		assertTrue(members.userExists("max@example.com"));
		members.removeUser("max@example.com");
		assertFalse(members.userExists("max@example.com"));
		assertTrue(members.getRegisteredUsers().isEmpty());
	}
}
