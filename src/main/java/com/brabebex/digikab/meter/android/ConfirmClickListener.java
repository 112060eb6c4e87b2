/*
 * Dialog button handler that runs the owner dialog's confirm step first, then notifies the host if
 * it implements DialogActionListener.
 */
package com.brabebex.digikab.meter.android;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	final ConfirmationDialog owner ;
	
	ConfirmClickListener(ConfirmationDialog owner) {
		this.owner = owner ;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.confirm();
    	if(owner.host instanceof DialogActionListener) {
    		((DialogActionListener)owner.host).onConfirm() ;
    	}
	}
	
}
