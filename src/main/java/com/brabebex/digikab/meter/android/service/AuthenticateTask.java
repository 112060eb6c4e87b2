/*
 * Background wrapper for ZenlaFenDataStore.authenticateUser, written against the raw AsyncTask
 * type, so doInBackground takes Object[] and casts it.
 */
package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs authenticateUser off the UI thread with the given flags. It returns null and reports
 * nothing back.
 */
final class AuthenticateTask extends AsyncTask{
	
	final Context context;
	final boolean skipNetworkCheck;
	final boolean silentLogin;
	/**
	 * Both flags go to authenticateUser unchanged and in the same order; their meaning is decided
	 * there.
	 */
	AuthenticateTask(Context ctx, boolean skipNetworkCheck, boolean silentLogin){context = ctx;this.skipNetworkCheck=skipNetworkCheck;this.silentLogin=silentLogin;}
    @Override
    protected Object doInBackground(Object[] params) {
    	// The cast holds only when execute is handed a Void[] or null.
    	return runTask((Void[]) params);
    }
    protected Boolean runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().authenticateUser(context, skipNetworkCheck, silentLogin);
		return null;
    }

}
