package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

final class FaresForLocationTask extends AsyncTask{
	
	final String key;
	final String extra;
	FaresForLocationTask(String key, String extra, ResultCallback callback){this.key = key;this.extra = extra; this.callback = callback;}
    @Override
    protected Object doInBackground(Object[] params) {
    	return runTask((Void[]) params);
    }
    /**
     * Returns whatever FaresForLocationCallback stored before fetchFaresForLocation returned, or null if
     * it had not called back yet.
     */
    protected List runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().fetchFaresForLocation(key, extra, new FaresForLocationCallback(this));
		return result;
    }
    final ResultCallback callback;
	public List result;
    @Override
    protected void onPostExecute(Object result) {
    	onResult((List) result);
	 }
    /**
     * Reads the field rather than the argument, so onList gets the latest stored list, which may
     * be null.
     */
    protected void onResult(List result){callback.onList(this.result);}
}
