/*
 * Fetches fares for a city and distance through ZenlaFenDataStore off the UI thread, then delivers
 * the stored list to the caller's onList from onPostExecute.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

final class FaresForLocationTask extends AsyncTask{
	
	final String cityName;
	/**
	 * distance is held as a String and passed to the store as given, with no parsing here.
	 */
	final String distance;
	FaresForLocationTask(String cityName, String distance, ResultCallback callback){this.cityName = cityName;this.distance = distance; this.callback = callback;}
    @Override
    protected Object doInBackground(Object[] params) {
    	return runTask((Void[]) params);
    }
    /**
     * Returns whatever FaresForLocationCallback stored before fetchFaresForLocation returned, or null if
     * it had not called back yet.
     */
    protected List runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().fetchFaresForLocation(cityName, distance, new FaresForLocationCallback(this));
		return result;
    }
    final ResultCallback callback;
	/**
	 * Written by FaresForLocationCallback and read both by runTask and again by onResult.
	 */
	public List result;
    @Override
    protected void onPostExecute(Object result) {
    	// The cast is unchecked, and onResult ignores this argument anyway.
    	onResult((List) result);
	 }
    /**
     * Reads the field rather than the argument, so onList gets the latest stored list, which may
     * be null.
     */
    protected void onResult(List result){callback.onList(this.result);}
}
