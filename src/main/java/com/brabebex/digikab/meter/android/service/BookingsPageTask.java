package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

final class BookingsPageTask extends AsyncTask<Void,Integer,Object>{
	
	final String key;
	final int minValue;
	final int maxValue;
	/**
	 * minValue and maxValue go to fetchBookings unchanged; no ordering or range check happens
	 * here.
	 */
	BookingsPageTask(String key, int minValue, int maxValue, ResultCallback callback){this.key = key; this.minValue=minValue; this.maxValue=maxValue; this.callback = callback;}
    @Override
    protected Object doInBackground(Void... params) {
    	return runTask(params);
    }
    /**
     * Returns the value BookingsPageCallback stored before fetchBookings returned, else null;
     * onValue receives it as is.
     */
    protected Object runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().fetchBookings(key,minValue, maxValue, new BookingsPageCallback(this));
		return result;
    }
    final ResultCallback callback;
	public Object result;
    @Override
    protected void onPostExecute(Object result) {
    	callback.onValue(result);
	 }
}
