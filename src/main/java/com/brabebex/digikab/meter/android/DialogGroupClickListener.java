/*
 * Group-tap handler for an expandable list inside an alert dialog: the tapped view goes to a
 * shared listener and the dialog is dismissed if still showing.
 */
package com.brabebex.digikab.meter.android;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

final class DialogGroupClickListener implements ExpandableListView.OnGroupClickListener {
	
	final View.OnClickListener listener ;
	final AlertDialog dialog ;
	
	DialogGroupClickListener(View.OnClickListener listener,AlertDialog dialog) {
		this.listener = listener ;
		this.dialog = dialog ;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,  int groupPosition, long id) {
		listener.onClick(v);
		if(dialog.isShowing())
			dialog.dismiss();		
		// Returning true marks the click as handled, so the group is not expanded by the tap.
		return true;
	}
}
