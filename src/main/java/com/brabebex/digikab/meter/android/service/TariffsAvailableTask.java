/*
 * Asks off the main thread whether tariffs exist for a city name. runTask passes the city and a
 * TariffsAvailableCallback bound to this task to checkTariffsAvailable, then returns the result
 * field. onPostExecute casts that value to Boolean, and onResult hands the field to the caller's
 * ResultCallback through onBoolean.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

final class TariffsAvailableTask extends AsyncTask{
	
	final String cityName;
	TariffsAvailableTask(String cityName, ResultCallback callback){this.cityName = cityName; this.callback = callback;}
    @Override
    protected Object doInBackground(Object[] params) {
    	return runTask((Void[]) params);
    }
    /**
     * The result stays null unless TariffsAvailableCallback fires before checkTariffsAvailable
     * returns; onResult then forwards that null.
     */
    protected Boolean runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().checkTariffsAvailable(cityName, new TariffsAvailableCallback(this));
		return result;
    }
    final ResultCallback callback;
	public Boolean result;
    @Override
    protected void onPostExecute(Object result) {
    	onResult((Boolean) result);
	 }
    /**
     * Passes the field, not the argument, to onBoolean.
     */
    protected void onResult(Boolean result){callback.onBoolean(this.result);}
}
