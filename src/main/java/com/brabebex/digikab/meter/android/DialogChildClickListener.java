/*
 * Handles child taps in a service catalog list shown inside an alert dialog. The tapped provider
 * entry is attached to the view and passed to a shared click listener, and then the dialog closes.
 */
package com.brabebex.digikab.meter.android;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.brabebex.digikab.meter.android.vo.ServiceCatalog;

import java.util.Map;

final class DialogChildClickListener implements ExpandableListView.OnChildClickListener {
	
	final ServiceCatalog data ;
	final View.OnClickListener listener ;
	final AlertDialog dialog ;
	
	DialogChildClickListener(ServiceCatalog data,  View.OnClickListener listener,AlertDialog dialog) {
		this.data= data ;
		this.listener = listener ;
		this.dialog = dialog ;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// groupPosition selects the city list and childPosition selects the provider within it;
		// the listener reads the entry back from the view tag.
		Map<String,String> service = data.providersByCity.get(groupPosition).get(childPosition);
		v.setTag(service);
		listener.onClick(v);
		if(dialog.isShowing())
			dialog.dismiss();		
		return true;
	}
}
