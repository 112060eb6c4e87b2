/*
 * Calls reLogin on the ZenlaFenDataStore singleton from a worker thread. It has no fields and no
 * onPostExecute, so completion reaches no caller.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

/**
 * Runs reLogin in the background; the null result is ignored.
 */
final class ReLoginTask extends AsyncTask{
	
    @Override
    protected Object doInBackground(Object[] params) {
    	return runTask((Void[]) params);
    }
    protected Boolean runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().reLogin();
		return null;
    }

}
