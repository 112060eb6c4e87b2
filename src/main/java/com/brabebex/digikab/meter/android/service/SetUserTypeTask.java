/*
 * Keeps one user type string and passes it to setUserType on the ZenlaFenDataStore singleton from
 * doInBackground. runTask returns null and no onPostExecute is defined.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

/**
 * Calls setUserType with the user type in the background. It is fire-and-forget; no outcome is
 * reported.
 */
final class SetUserTypeTask extends AsyncTask{
	
	final String userType;
	SetUserTypeTask(String userType){this.userType = userType;}
    @Override
    protected Object doInBackground(Object[] params) {
    	return runTask((Void[]) params);
    }
    protected Boolean runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().setUserType(userType);
		return null;
    }

}
