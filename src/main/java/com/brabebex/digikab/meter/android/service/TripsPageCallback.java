/*
 * Bound to one TripsPageTask at construction. onValue writes the page object from fetchTrips into
 * that task's public result field, replacing any earlier value.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores the fetched value on the owning task for runInBackground to return.
 */
class TripsPageCallback extends ResultCallback {
	final TripsPageTask owner;

	TripsPageCallback(TripsPageTask owner){
		this.owner = owner;
	}

	@Override
	public void onValue(Object result) {
		this.owner.result = result;
	}
}
