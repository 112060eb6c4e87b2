/*
 * Holds account, trip, location and provider state in static fields, and wraps SharedPreferences
 * in typed put/get helpers that share one cached preferences object. The account checks form a
 * chain: hasActiveWebPurchase2 needs a non-trial account that isActiveAccount2 accepts, and that
 * needs account.isActive() plus isAccountValid, which decides from the expiry date or, lacking
 * one, from the last transaction's type. Username and service provider setters write both the
 * field and the stored preference. The account id and member flag are kept only in memory here.
 * getProviderInfo joins the stored city and provider to look up a tariff.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.db.FareDatabase;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.vo.ff.Account;
import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;
import com.brabebex.digikab.meter.android.vo.ff.Trip;
import com.splunk.mint.Mint;

import java.util.Date;

/**
 * Process-wide static state plus SharedPreferences helpers. Fields are lost with the process
 * unless written through the put methods; Application.onCreate reads the saved settings back.
 */
public class AppSettings {
	
	private static final String TAG = AppSettings.class.getSimpleName();
	
	public static final Boolean TRUE_VALUE = Boolean.valueOf(true);
	public static final Boolean FALSE_VALUE = Boolean.valueOf(false);
	
	private static com.google.android.gms.common.ConnectionResult connectionResult;
	public static Location lastLocation;
	
	public static Address lastAddress;

	public static Location startLocation;
	public static Address startAddress;

	public static Address endAddress;

	public static org.route.directions.model.Directions directions;

	public static FareDatabase database;

	public static String cabId;

	public static boolean adSupported;

	public static String roundOff;
	
	public static String publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";

	/**
	 * Vibrator pattern in milliseconds: wait 0, vibrate 750, pause 1250, vibrate 750;
	 * AppUtils.vibrate plays it.
	 */
	public static final long[] vibratePattern = { 0, 750, 1250, 750 };

	public static Boolean serviceChangePrompt = null;

	public static Boolean flag = false;

	public static String serviceProvider = null;

	public static boolean enabled = false;

	public static boolean firstRun = true;

	public static boolean tariffSelectionEnabled = true;

	public static String pendingServiceProvider;

	/**
	 * Meter session; stays null until one is set, so no session expiry is seen.
	 */
	public static Session session;

	public interface Session {
		boolean isExpired();
	}
	
	/**
	 * Memory only; AccountManager.saveAccount stores the same value under "account_id".
	 */
	private static String accountId;

	/**
	 * Memory only; AccountManager.saveAccount stores it under "is_member_account".
	 */
	private static boolean memberAccount;
	
	public static com.google.android.gms.common.ConnectionResult getConnectionResult() {
		return connectionResult;
	}

	public static void setConnectionResult(com.google.android.gms.common.ConnectionResult connectionResult) {
		AppSettings.connectionResult = connectionResult;
	}
	
	/*
	 * Meter specific configuration data
	 */
	private static Account account = null;

	public static String fullAddress = "";

	/**
	 * False without an account; because of &&, isAccountValid runs only when the account reports
	 * itself active.
	 */
	public static boolean isActiveAccount2() {
		boolean check = false;
		if (account != null) {
			Log.d(TAG, "isActiveAccount() isActive=" + account.isActive());
			check = account.isActive() && isAccountValid();
		}

		return check;
	}

	public static Account getAccount() {
		return account;
	}

	public static void setAccount(Account account) {
		AppSettings.account = account;
	}

	/**
	 * Case-insensitive match on "trial"; needs a non-null account type whenever an account is set.
	 */
	public static boolean isTrialAccount() {
		boolean check = false;
		if (account != null) {
			Log.d(TAG, "isAccountTrial() account type=" + account.getAccountType());
			check = account.getAccountType().toLowerCase().equals("trial");
		}

		return check;
	}

	/**
	 * Starts true and turns false for a trial or inactive account, or when the last transaction's
	 * item type is exactly "subs". No transaction, a null type or any other type keeps it true.
	 */
	public static boolean hasActiveWebPurchase2() {
		boolean flag = true;
		
		if (isTrialAccount() || !isActiveAccount2()) {
			flag = false;
		} else {
			Transaction tx = getAccount().getLastTransaction();

			// No transaction recorded: treated as an older purchase
			if (tx == null) {
				Log.d(TAG, "hasActiveWebPurchase(): has older purchase");
			} else {
				String type = tx.getItemType();
				if (type == null || (type != null && !type.equals("subs")))
					Log.d(TAG, "hasActiveWebPurchase(): has web purchase");
				else{
					flag = false;
					Log.d(TAG,"hasActiveWebPurchase(): simply return false");
				}
			}
		}

		return flag;
	}

	public static String getAccountId() {
		return accountId;
	}

	public static void setAccountId(String accountId) {
		AppSettings.accountId = accountId;
	}

	public static boolean isPersonalAccount(){
			// Needs setAccountId to have been called first, since equals is invoked on the stored
			// id.
			return getAccountId().equals(Application.getAppContext().getString(R.string.account_id_personal));
		}

	/*
	 * Trip specific settings
	 */

	public static Booking currentBooking = null;
	public static Trip currentTrip = null;
	public static Trip pendingTrip = null;

	public static boolean tripInProgress = false;

	public static FareDatabase getDatabase() {
		return getDatabase(Application.getAppContext());
	}

	/**
	 * Opens the database once and keeps it in the static field. If openDatabase throws
	 * SQLException, the trace is printed and the same instance is still returned now and on later
	 * calls, without reopening.
	 */
	public static FareDatabase getDatabase(Context context) {
		try {
			if (database == null) {
				database = new FareDatabase(context);
				database.openDatabase();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return database;
	}

	private static String username;

	public static String getUsername() {
		return username;
	}

	/**
	 * Updates the cached field and persists it under "username".
	 */
	public static void setUsername(String username) {
		AppSettings.username = username;
		putString("username", username);
	}

	public static String getUsername(boolean refresh) {
		// Reads preferences only while the field is null; once cached, a stored value is not read
		// again.
		if (username == null && refresh) {
			username = AppSettings.getString("username");
		}
		return username;
	}

	/*
	 * --------------------------- Utility methods for all Shared preferences
	 * related operations ---------------------------
	 */

	/**
	 * Does caching for now.
	 */
	private static SharedPreferences prefs;

	/**
	 * With no expiry date or an epoch-zero date, validity comes from the last transaction: none
	 * gives false and a Mint report, item type "subs" gives true, and any other type false. With a
	 * date, both days are truncated and the account is valid only when the expiry day is strictly
	 * after today.
	 */
	private static boolean isAccountValid() {
		boolean flag = false;

		if (account != null) {
			Date serviceExpiryDate = account.getExpiryDate();
			if (serviceExpiryDate == null || serviceExpiryDate.equals(new Date(0))) {
				Transaction tx = getAccount().getLastTransaction();
				if (tx == null) {
					Mint.logException(new Exception("Both ExpiryDate and Transaction can't be NULL."));
					Log.e(TAG, "mIsAccountValid(): Both ExpiryDate and Transaction can't be NULL.");
					return flag;
				} else {
					String type = tx.getItemType();

					// type must be non-null here, since equals is called on it.
					if (type.equals("subs")) {
						// User has a subscription account
						Log.d(TAG, "mIsAccountValid(): Date is null and User has a subscription account");
						flag = true;
					}
				}
			} else {
				Date truncateedExpiryDate = AppUtils.truncateToDay(serviceExpiryDate);
				if (truncateedExpiryDate == null) {
					// Couldn't create a valid calendar instance for some reason
					Mint.logException(new Exception("Error: Calendar instance creation failed."));
					Log.e(TAG, "mIsAccountValid(): Error: Calendar instance creation failed.");
					// A failed truncation counts as valid, so the account is not blocked.
					flag = true;
				} else {
					Date currentDate = AppUtils.truncateToDay(new Date());
					if (currentDate != null) {
						Log.d(TAG, "mIsAccountValid(): expiryDate=" + truncateedExpiryDate.toString());
						
						//Current date before service expiry date?
						return truncateedExpiryDate.after(currentDate);
					}
				}
			}

			if (!flag)
				Log.e(TAG, "Error: mIsAccountValid() check failed.");
		}

		return flag;
	}

	private static SharedPreferences getPrefs() {
		// Cached after the first call from the application context, so every helper below edits
		// the same preferences.
		if (prefs == null) {
			prefs = Application.getPreferences(Application.getAppContext());
		}
		return prefs;
	}

	public static boolean putString(String keyId, String keyValue) {
		// commit is synchronous and its boolean tells whether the write reached storage; the other
		// put helpers work the same way.
		SharedPreferences.Editor prefs = getPrefs().edit();
		prefs.putString(keyId, keyValue);
		return prefs.commit();
	}

	public static boolean putFloat(String keyId, Float keyValue) {
		SharedPreferences.Editor prefs = getPrefs().edit();
		prefs.putFloat(keyId, keyValue);
		return prefs.commit();
	}

	public static boolean putBoolean(String keyId, boolean keyValue) {
		SharedPreferences.Editor prefs = getPrefs().edit();
		prefs.putBoolean(keyId, keyValue);
		return prefs.commit();
	}

	public static String getString(String keyId) {
		// A missing key gives null; a key stored as another type raises ClassCastException and
		// gives "".
		String value = null;
		try {
			value = getPrefs().getString(keyId, null);
		} catch (ClassCastException e) {
			value = "";
			Log.d(TAG, e.getMessage());
		}
		return value;
	}

	public static String getString(String keyId, String defString) {
		String value = defString;
		try {
			// On a type mismatch the default is returned, since value already holds it.
			value = getPrefs().getString(keyId, defString);
		} catch (ClassCastException e) {
			Log.d(TAG, e.getMessage());
		}
		return value;
	}

	public static boolean getBoolean(String keyId) {
		// A missing key or a non-boolean stored value both give false.
		boolean value = false;
		try {
			value = getPrefs().getBoolean(keyId, false);
		} catch (ClassCastException e) {
			Log.d(TAG, e.getMessage());
		}
		return value;
	}

	public static Float getFloat(String keyId) {
		// A missing key or a non-float stored value both give 0.0.
		Float value = 0.0f;
		try {
			value = getPrefs().getFloat(keyId, 0.0f);
		} catch (ClassCastException e) {
			value = 0.0f;
			Log.d(TAG, e.getMessage());
		}
		return value;
	}

	public static boolean isMemberAccount() {
		return memberAccount;
	}

	public static void setMemberAccount(boolean memberAccount) {
		AppSettings.memberAccount = memberAccount;
	}

	/**
	 * The field starts as null, so the first call reads the stored provider; none stored gives "".
	 */
	public static String getServiceProvider() {
		if (serviceProvider == null) {
			serviceProvider = AppSettings.getString("service_provider", "");
		}
		return serviceProvider;
	}

	public static void setServiceProvider(String serviceProvider) {
		// Replaces the cached value read by getServiceProvider and persists it under
		// "service_provider".
		AppSettings.serviceProvider = serviceProvider;
		putString("service_provider", serviceProvider);
	}

	public static BaseTariff getProviderInfo() {
		// Looks up a tariff only when both city and provider are non-blank; otherwise null. Any
		// exception from the lookup is reported to Mint with both names attached, and null is
		// returned.
		try {
			String cityString = AppSettings.getCity();
			String providerString = AppSettings.getServiceProvider();
			if (cityString != null && cityString.trim().length() > 0 && providerString != null && providerString.trim().length() > 0) {
				return TariffQueries.findTariffByKeys(providerString, cityString);
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception occurred:" + e);
			Mint.addExtraData("cityName", "" + AppSettings.getCity());
			Mint.addExtraData("serviceProviderName", "" + AppSettings.getServiceProvider());
			Mint.logException(e);
		}

		return null;
	}

	public static String getCity() {
		// Null when no city has been stored.
		return AppSettings.getString("city");
	}

	public static void setCity(String city) {
		// Trims before storing, so the city must be non-null.
		AppSettings.putString("city", city.trim());
	}
}
