/*
 * ResultCallback bound to an Application: string results are dropped, and exceptions go to the
 * base ResultCallback error handling.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class ApplicationErrorCallback extends ResultCallback {
	
	final Application application ;
	
	ApplicationErrorCallback(Application application) {
		this.application = application ;
	}
	
	@Override
    public void onString(String error) {
	}
    
    @Override
    public void onError(Exception e) {
    	super.onError(e) ;
    }
	
}
