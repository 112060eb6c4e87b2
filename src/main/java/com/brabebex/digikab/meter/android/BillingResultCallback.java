/*
 * ResultCallback bound to a BillingActivity whose boolean results go unchanged to the base
 * ResultCallback handling.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class BillingResultCallback extends ResultCallback {
	
	final BillingActivity activity ;
	
	BillingResultCallback(BillingActivity activity) {
		this.activity = activity ;
	}
	
    @Override
    public void onBoolean(Boolean result) {    	
    	super.onBoolean(result) ;
	}
	
}
