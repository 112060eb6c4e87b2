package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Returns result as it stands when fetchTrips returns. A value delivered later through
 * TripsPageCallback is not passed on, and null reaches the callback instead.
 */
final class TripsPageTask extends AsyncTask<Void, Integer, Object> {
	final String id;
	final int offset;
	final int limit;
	final ResultCallback callback;
	public Object result;

	TripsPageTask(String id, int offset, int limit, final ResultCallback cb) {
		this.id = id;
		this.offset = offset;
		this.limit = limit;
		this.callback = cb;
	}

	@Override
	protected Object doInBackground(Void... params) {
		return runInBackground(params);
	}

	protected Object runInBackground(Void... params) {
		ZenlaFenDataStore.getInstance().fetchTrips(id, offset, limit, new TripsPageCallback(this));

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The callback must be non-null.
		this.callback.onValue(result);
	}
}
