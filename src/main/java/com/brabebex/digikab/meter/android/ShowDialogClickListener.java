/*
 * Dialog button handler that builds a new dialog from the owner ConfirmationDialog on each click
 * and shows it.
 */
package com.brabebex.digikab.meter.android;

import android.content.DialogInterface;

class ShowDialogClickListener implements DialogInterface.OnClickListener {
	
	final ConfirmationDialog owner ;
	
	ShowDialogClickListener(ConfirmationDialog owner) {
		this.owner = owner ;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		owner.createDialog().show();
		
	}
	
}
