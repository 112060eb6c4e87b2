/*
 * Callback that saves an account delivered as a result value into AppSettings.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Account;

class AccountSaveCallback extends ResultCallback {
	
	final Application application ;
	
	AccountSaveCallback(Application application) {
		this.application = application ;
	}
    
    @Override
    public void onValue(Object result) {
    	// A null result is skipped, so the stored account stays as it was; any non-null value must
    	// be an Account.
    	if(result != null)
    		AppSettings.setAccount( (Account) result) ;
    }
	
}
