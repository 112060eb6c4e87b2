package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Returns result as it stands when fetchTrips returns. A value delivered later through
 * RangeQueryCallback is not passed on, and null reaches the callback instead.
 */
final class RangeQueryTask extends AsyncTask<Void, Integer, Object> {
	final String id;
	final int offset;
	final int limit;
	final ResultCallback callback;
	public Object result;

	RangeQueryTask(String id, int offset, int limit, final ResultCallback cb) {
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
		ZenlaFenDataStore.getInstance().fetchTrips(id, offset, limit, new RangeQueryCallback(this));

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The callback must be non-null.
		this.callback.onValue(result);
	}
}
