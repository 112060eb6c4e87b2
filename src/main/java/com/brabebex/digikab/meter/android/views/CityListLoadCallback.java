/*
 * Receives a loaded ServiceCatalog and shows it in a CityListView as an expandable list, with
 * cities as groups and each city's service providers as checkable child rows. The catalog lists
 * are written into the view's own fields, so the view and its adapter share the same list objects.
 */
package com.brabebex.digikab.meter.android.views;

import android.util.Log;
import android.widget.SimpleExpandableListAdapter;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ValueListener;
import com.brabebex.digikab.meter.android.vo.ServiceCatalog;

class CityListLoadCallback implements ValueListener {

	final CityListView list;
	
	CityListLoadCallback(CityListView list) {
		super();
		this.list = list;
	}

	@Override
	public void onValue(Object object) {
		Log.d("CityListView", "onload called");
         
        list.cities = ((ServiceCatalog)object).cities;
        // The i-th inner list becomes the child rows of the i-th city, so the two lists must stay
        // in the same order.
        list.providersByCity = ((ServiceCatalog)object).providersByCity;	
        
        // Set up our adapter
        list.adapter = new SimpleExpandableListAdapter(
                list,
                list.cities,
                R.layout.group_row,
                new String[] { "city" },
                new int[] { R.id.text1 },
                list.providersByCity,
                android.R.layout.simple_list_item_multiple_choice,
                new String[] { "service_provider" },
                new int[] { android.R.id.text1 }
                );
		
		list.setListAdapter(list.adapter);
		// The null check covers a dialog that was never created, and isShowing skips one that is
		// already closed.
		if((list.progressDialog != null) && (list.progressDialog.isShowing()))
		{
			list.progressDialog.dismiss();
		}
		
	}

}
