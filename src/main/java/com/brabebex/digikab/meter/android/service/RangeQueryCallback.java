package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores the fetched value on the owning task for runInBackground to return.
 */
class RangeQueryCallback extends ResultCallback {
	final RangeQueryTask owner;

	RangeQueryCallback(RangeQueryTask owner){
		this.owner = owner;
	}

	@Override
	public void onValue(Object result) {
		this.owner.result = result;
	}
}
