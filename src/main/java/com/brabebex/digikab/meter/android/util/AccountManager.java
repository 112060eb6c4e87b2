/*
 * Decides whether an account id needs a remote check, and records the chosen account. A null,
 * blank or personal id is saved as the personal, non-member account with no network call. Any
 * other id is sent trimmed to ServiceApi.fetchBooleanResult with a CheckAccountCallback. Unless
 * silent, a cancelable progress dialog is shown; when it is dismissed, a toast is chosen from the
 * shared validationStatus.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.location.TariffSync;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.vo.ff.Account;

public class AccountManager {

	static final String TAG = AccountManager.class.getSimpleName();
	static ProgressDialog progressDialog;
	static Account account;
	static int validationStatus = 0;

	private static final TariffSync tariffHelper = new TariffSync();

	public static void verifyAccount2(Context context, String accountId, boolean isSilent) {
		Log.d(TAG, "verifyAccount() called");

		// Cleared so that a value left by an earlier check is not what this run's dismiss listener
		// reads.
		validationStatus = 0;

		// Tested first because isPersonalAccount calls equals on the id and needs it non-null.
		if (accountId == null || accountId.trim().length() == 0) {
			Log.d(TAG, "accountId is empty or null. set to personal");
			setPersonalAccount(context);
		} else if (isPersonalAccount(context, accountId)) {
			Log.d(TAG, "This is a personal installation. No need to validate");
			setPersonalAccount(context);
		} else {
			if (!isSilent) {
				// Indeterminate and cancelable, so the user can close it early; closing it also
				// fires the dismiss listener attached next.
				progressDialog = ProgressDialog.show(context, "Validating",
						"Checking account status", true, true);
				progressDialog.setOnDismissListener(new AccountValidationDismissListener(context));
			}

			ServiceApi.fetchBooleanResult(accountId.trim(), new CheckAccountCallback(context));
		}
	}

	/**
	 * Receivers registered for this action always get a status extra of 0.
	 */
	static void sendTariffUpdatedBroadcast(Context context) {
		Intent updateTariffIntent = new Intent("com.brabebex.ACTION_TARIFF_UPDATED");
		updateTariffIntent.putExtra("status", 0);
		context.sendBroadcast(updateTariffIntent);
	}

	public static void resetTariff(Context context) {		
		tariffHelper.refreshTariff(context);
	}

	/**
	 * commit writes synchronously and returns false on failure, but the AppSettings fields are
	 * updated either way.
	 */
	public static boolean saveAccount(Context context, String acctId,
			boolean isMemberAccount) {
		SharedPreferences.Editor prefs = Application.getPreferences(context).edit();
		prefs.putString("account_id", acctId);
		prefs.putBoolean("is_member_account",
				isMemberAccount);
		AppSettings.setAccountId(acctId);
		AppSettings.setMemberAccount(isMemberAccount);
		return prefs.commit();
	}

	private static boolean isPersonalAccount(Context context,String accountId) {
		return accountId.equals(context.getString(R.string.account_id_personal));
	}

	private static void setPersonalAccount(Context context) {
		saveAccount(context, context.getString(R.string.account_id_personal),
				false);
	}

}
