/*
 * Receives the account check result and spreads it into shared state: the static AccountManager
 * fields, AppSettings and the ad_supported preference. onObject stores the Account, may start
 * billing setup and broadcasts when ad support changes. onError clears the stored account and
 * sends a tariff-updated broadcast instead.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.location.BillingManager;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.exception.ApiException;
import com.brabebex.digikab.meter.android.vo.ff.Account;

/**
 * Handles the result of an account check. Both paths set AccountManager.validationStatus and
 * dismiss any progress dialog that is still showing.
 */
final class CheckAccountCallback extends ResultCallback {

	final Context context;

	CheckAccountCallback(final Context context) {
		this.context = context;
	}

	@Override
	public void onObject(final Object object) {
		Log.d(AccountManager.TAG, "checkAccount() success s=" + object);
		// The cast assumes the success value is an Account; any other type throws
		// ClassCastException before any state changes.
		AccountManager.account = (Account) object;
		AppSettings.setAccount(AccountManager.account);
		// Billing setup starts only when AppSettings reports no active web purchase.
		if (!AppSettings.hasActiveWebPurchase2()) {
			BillingManager.getInstance().startSetup(context);
		}
		Log.d(AccountManager.TAG, "checkAccount() account.isActive() = " + AccountManager.account.isActive());
		if (AccountManager.account.isActive()) {
			// Status codes: -1 for an active account and 1 for an inactive one. onError uses 2 for
			// ApiException and 0 otherwise.
			AccountManager.validationStatus = -1;
			// An active account resets the tariff only while AppSettings.enabled is false.
			if (!AppSettings.enabled) {
				AccountManager.resetTariff(context);
			}
		} else {
			AccountManager.validationStatus = 1;
		}
		// The reference is cleared after dismissing, so a later result finds null and skips the
		// dialog.
		if (AccountManager.progressDialog != null && AccountManager.progressDialog.isShowing()) {
			AccountManager.progressDialog.dismiss();
			AccountManager.progressDialog = null;
		}
		Log.d(AccountManager.TAG,
				"checkAccount() account.isAdsupported()="
						+ AccountManager.account.isAdSupported());
		SharedPreferences sharedPreferences = Application
				.getPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Log.d(AccountManager.TAG, "sharedPreferences.getBoolean(\"ad_supported\", true)="
				+ sharedPreferences.getBoolean(
						"ad_supported", true));
		// The stored value defaults to true. Example: with nothing stored and an account without
		// ads, true differs from false, so false is written and ACTION_AD_SUPPORTED is sent with
		// extra false. With nothing stored and an ad-supported account, nothing is written or
		// sent.
		if (sharedPreferences.getBoolean("ad_supported",
				true) != AccountManager.account.isAdSupported()) {
			editor.putBoolean("ad_supported",
					AccountManager.account.isAdSupported());
			Intent intent = new Intent(
					"com.brabebex.ACTION_AD_SUPPORTED");
			intent.putExtra("com.brabebex.ACTION_AD_SUPPORTED", AccountManager.account
					.isAdSupported());
			context.sendBroadcast(intent);
		}
		// commit() writes synchronously and runs even when nothing was put.
		editor.commit();
	}
	
	@Override
	public void onError(final Exception exception) {
		Log.d(AccountManager.TAG, "checkAccount() failure.");
		// The account is cleared on every failure, whatever the exception type.
		AppSettings.setAccount((Account) null);
		if (exception instanceof ApiException) {
			AccountManager.validationStatus = 2;
		} else {
			AccountManager.validationStatus = 0;
		}
		if (AccountManager.progressDialog != null && AccountManager.progressDialog.isShowing()) {
			AccountManager.progressDialog.dismiss();
			AccountManager.progressDialog = null;
		}
		// Only the error path sends this broadcast here; the success path only resets the tariff
		// in the case above.
		AccountManager.sendTariffUpdatedBroadcast(context);
	}

}
