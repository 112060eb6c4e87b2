/*
 * Accepts one booking through ZenlaFenDataStore off the UI thread. The background step runs the
 * store call with a callback that fills result. onPostExecute then passes the returned value to
 * the caller's callback on the UI thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

final class AcceptBookingTask extends AsyncTask<Void,Integer,Object>{
	
	final String bookingId;
	/**
	 * callback must be non-null, because onPostExecute calls it without a check.
	 */
	AcceptBookingTask(String bookingId, ResultCallback callback){this.bookingId = bookingId; this.callback = callback;}
    @Override
    protected Object doInBackground(Void... params) {
    	return runTask(params);
    }
    /**
     * Returns the value AcceptBookingCallback stored by the time acceptBooking returns.
     * onPostExecute hands it to onValue, possibly null.
     */
    protected Object runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().acceptBooking(bookingId, new AcceptBookingCallback(this));
		return result;
    }
    final ResultCallback callback;
	public Object result;
    @Override
    protected void onPostExecute(Object result) {
    	callback.onValue(result);
	 }
}
