/*
 * ResultCallback bound to a BaseActivity that adds no behavior of its own; string results and
 * errors both pass straight to the ResultCallback defaults.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class BaseActivityCallback extends ResultCallback {
	
	final BaseActivity activity ;
	
	BaseActivityCallback(BaseActivity activity) {
		this.activity = activity ;
	}
	
	@Override
    public void onString(String result) {
		super.onString(result) ;
	}
    
    @Override
    public void onError(Exception e) {
    	super.onError(e) ;
    }
	
}
