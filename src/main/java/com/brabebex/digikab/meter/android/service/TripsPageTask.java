/*
 * Loads one page of trips for a user name off the main thread. runInBackground passes the user
 * name, page size, page number and a TripsPageCallback bound to this task to fetchTrips.
 * onPostExecute forwards the returned object to the caller's ResultCallback through onValue.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Returns result as it stands when fetchTrips returns. A value delivered later through
 * TripsPageCallback is not passed on, and null reaches the callback instead.
 */
final class TripsPageTask extends AsyncTask<Void, Integer, Object> {
	final String userName;
	final int pageSize;
	final int pageNum;
	final ResultCallback callback;
	/**
	 * Public so that TripsPageCallback, in the same package, can write it.
	 */
	public Object result;

	TripsPageTask(String userName, int pageSize, int pageNum, final ResultCallback cb) {
		this.userName = userName;
		this.pageSize = pageSize;
		this.pageNum = pageNum;
		this.callback = cb;
	}

	@Override
	protected Object doInBackground(Void... params) {
		return runInBackground(params);
	}

	protected Object runInBackground(Void... params) {
		ZenlaFenDataStore.getInstance().fetchTrips(userName, pageSize, pageNum, new TripsPageCallback(this));

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The callback must be non-null.
		this.callback.onValue(result);
	}
}
