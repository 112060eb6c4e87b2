/*
 * Runs ZenlaFenDataStore.saveCustomerForTrip for one trip and customer on an AsyncTask worker
 * thread, then hands the task's result field to the given ResultCallback on the main thread.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

/**
 * result is returned as it stands when saveCustomerForTrip returns, and CustomerTripCallback
 * receives this task. The callback must be non-null.
 */
final class CustomerTripTask extends AsyncTask<Void, Integer, Object> {
	final Trip trip;
	final Customer customer;
	final ResultCallback callback;
	public Object result;

	CustomerTripTask(Trip trip, Customer customer, final ResultCallback cb) {
		this.trip = trip;
		this.customer = customer;
		this.callback = cb;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Only forwards to runInBackground, so the save call and the value returned both sit in
		// that one method.
		return runInBackground(params);
	}

	protected Object runInBackground(Void... params) {
		ZenlaFenDataStore.getInstance().saveCustomerForTrip(trip, customer, new CustomerTripCallback(this));
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread with the value runInBackground returned; a null result is passed
		// on unchanged.
		this.callback.onValue(result);
	}
}
