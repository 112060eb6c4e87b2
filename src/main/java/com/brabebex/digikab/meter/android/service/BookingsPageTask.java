/*
 * Fetches one page of a user's bookings through ZenlaFenDataStore off the UI thread. It then hands
 * the page value to the caller's callback from onPostExecute on the UI thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

final class BookingsPageTask extends AsyncTask<Void,Integer,Object>{
	
	final String userName;
	final int pageSize;
	final int pageNum;
	/**
	 * pageSize and pageNum go to fetchBookings unchanged; no ordering or range check happens
	 * here.
	 */
	BookingsPageTask(String userName, int pageSize, int pageNum, ResultCallback callback){this.userName = userName; this.pageSize=pageSize; this.pageNum=pageNum; this.callback = callback;}
    @Override
    protected Object doInBackground(Void... params) {
    	return runTask(params);
    }
    /**
     * Returns the value BookingsPageCallback stored before fetchBookings returned, else null;
     * onValue receives it as is.
     */
    protected Object runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().fetchBookings(userName,pageSize, pageNum, new BookingsPageCallback(this));
		return result;
    }
    final ResultCallback callback;
	/**
	 * Filled by BookingsPageCallback; stays null if the store never calls back.
	 */
	public Object result;
    @Override
    protected void onPostExecute(Object result) {
    	// The argument is runTask's return, so this is the stored page or null; callback must be
    	// non-null.
    	callback.onValue(result);
	 }
}
