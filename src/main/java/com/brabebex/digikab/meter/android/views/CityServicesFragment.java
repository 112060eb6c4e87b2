/*
 * Lists cities and, when one is tapped, builds a fare record for each service in that city and
 * opens ServicesFragment to show them. Each record joins city-level fields (keywords, units) from
 * the tapped city row with provider fields from each services row whose "city" value matches.
 * Records are sorted by provider name, and the new fragment replaces the cities layout on the back
 * stack, so Back returns to the city list.
 */
package com.brabebex.digikab.meter.android.views;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.vo.FareRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CityServicesFragment extends ListFragment {
	private FareRecordAdapter adapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().setTitle(R.string.select_locality);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		// The position indexes activity.cities directly, which works because CityNamesLoadCallback
		// built the adapter from the sorted cities list in the same order.
		Map<String,String> cr = ((RetrieveCitiesList)getActivity()).cities.get(position);
		
		List<FareRecord> cityFareRecords = new ArrayList<FareRecord>();
		
		ListIterator<Map<String, String>> iter =  ((RetrieveCitiesList)getActivity()).services.listIterator();
		Map<String,String> tariff;
		FareRecord dbTariff;
		while(iter.hasNext())
		{
			tariff = iter.next();
			// Matching is exact and case-sensitive, so a service row with "pune" does not match
			// the city "Pune".
			if(tariff.get("city").equals(cr.get("city")))
			{
				dbTariff = new FareRecord();
				dbTariff.city = cr.get("city");
				dbTariff.keywords = cr.get("keywords");
				dbTariff.distanceUnit = cr.get("distance_unit");
				dbTariff.fareUnit = cr.get("fare_unit");
				dbTariff.serviceProvider = tariff.get("service_provider");
				dbTariff.minDistance = tariff.get("min_distance");
				dbTariff.minFare = tariff.get("min_fare");
				dbTariff.farePerUnit = tariff.get("fare_per_unit");
				dbTariff.waitChargePerUnit = tariff.get("wait_charge_per_unit");
				dbTariff.freeWaitTime = tariff.get("free_wait_time");
				dbTariff.nightChargesStartTime = tariff.get("night_charges_start_time");
				dbTariff.nightChargesEndTime = tariff.get("night_charges_end_time");
				dbTariff.nightChargesPercent = tariff.get("night_charges_percent");
				dbTariff.phoneNumbers = tariff.get("phone_numbers");

				cityFareRecords.add(dbTariff);
			}
		}
		Collections.sort(cityFareRecords, new ServiceProviderComparator(this));
	       adapter = new FareRecordAdapter(this.getActivity(), android.R.layout.simple_list_item_2, cityFareRecords);
	       
	       ServicesFragment sf = new ServicesFragment();
	       sf.setListAdapter(adapter);
	       		
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.cities_layout, sf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
	       
			Bundle sfArgs = new Bundle();
			// Setting arguments after commit() still works because commit only schedules the
			// transaction, so "title" is in place before ServicesFragment.onActivityCreated reads
			// it.
			sfArgs.putString("title", cr.get("city")+": Services");
			sf.setArguments(sfArgs);
		
	}

}
