/*
 * Takes the ServiceCatalog delivered by a loader, fills the activity's cities, providersByCity and
 * services fields, and lists the city names in CityServicesFragment. If any of the three lists is
 * missing, the fragment is removed and the cities layout hidden instead. Cities are sorted by name
 * before the adapter is built from them, so a list position also indexes activity.cities, which
 * CityServicesFragment relies on when a row is tapped.
 */
package com.brabebex.digikab.meter.android.views;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ValueListener;
import com.brabebex.digikab.meter.android.vo.ServiceCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.Map;

class CityNamesLoadCallback implements ValueListener {

	final RetrieveCitiesList activity;
	final CityServicesFragment fragment;
	
	CityNamesLoadCallback(RetrieveCitiesList activity, CityServicesFragment fragment) {
		super();
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public void onValue(Object object) {
        activity.cities = ((ServiceCatalog)object).cities;
        activity.providersByCity = ((ServiceCatalog)object).providersByCity;	
        activity.services = ((ServiceCatalog)object).services;	
        
        if((activity.cities == null) || (activity.providersByCity == null) || (activity.services == null)){
            if (fragment.getActivity() != null && fragment.isAdded()) {
            	FragmentManager fm = activity.getSupportFragmentManager();
        		// commitAllowingStateLoss lets the removal go through even after the activity has
        		// saved its state, where a plain commit would throw.
        		fm.beginTransaction()
        		.remove(fragment).commitAllowingStateLoss();
            	activity.findViewById(R.id.cities_layout).setVisibility(View.GONE);
            }
        	
        	return;
        }
        
        Collections.sort(activity.cities, new CityNameComparator(this));
        
    	ListIterator<Map<String,String>> iter = activity.cities.listIterator();
    	ArrayList<String> cityNames = new ArrayList<String>();
    	while(iter.hasNext())
    	{
    		cityNames.add(iter.next().get("city"));
    	}
        
        // Set up our adapter
        activity.adapter = new ArrayAdapter<String>(
        		activity, 
        		android.R.layout.simple_list_item_1, 
        		cityNames.toArray(new String[cityNames.size()])
        );
		
		fragment.setListAdapter(activity.adapter);
		
	}

}
