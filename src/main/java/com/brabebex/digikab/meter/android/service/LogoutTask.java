/*
 * Logs the user out through ZenlaFenDataStore on a worker thread while a cancelable, indeterminate
 * progress dialog showing "Logging out..." covers the screen, then dismisses that dialog when the
 * task finishes.
 */
package com.brabebex.digikab.meter.android.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

final class LogoutTask extends AsyncTask {
	final Context context;
	ProgressDialog progressDialog;

	LogoutTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doLogout((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onLogoutDone((Boolean) result);
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown in onPreExecute, which runs on the main thread before doInBackground, so the
        // dialog is up before the logout call begins.
        this.progressDialog = ProgressDialog.show(this.context, "", "Logging out...", true, true);
    }

	protected Boolean doLogout(Void... params) {
		ZenlaFenDataStore.getInstance().logout(this.context);
		// Always returns null, so onLogoutDone gets a null Boolean and only passes it on to
		// super.onPostExecute.
		return null;
	}

	protected void onLogoutDone(Boolean result) {
		// Skips the dismiss when the dialog was never shown or the user has already cancelled it.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception ex) {
				// may error if progressdialog still current but
				// parent window has been closed
				Log.d(ServiceApi.TAG, "progress dialog dismiss error. Parent window might have already closed");
			}
		}

        super.onPostExecute(result);
	}
}
