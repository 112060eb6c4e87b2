/*
 * Hosts a CityServicesFragment in cities_layout and starts a DatabaseExporter import over the
 * app's database. The import reports to a CityNamesLoadCallback, which receives both this activity
 * and the fragment.
 */
package com.brabebex.digikab.meter.android.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.db.DatabaseExporter;
import com.brabebex.digikab.meter.android.util.AppSettings;

import java.util.List;
import java.util.Map;

/**
 * Downloads the services catalog and lists its cities; a city's services can then be saved
 * locally.
 */
public class RetrieveCitiesList extends FragmentActivity {
	List<Map<String, String>> cities;
	List<List<Map<String, String>>> providersByCity;
	List<Map<String, String>> services;
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_cities_list);
		// The caller checks the local services again on any result.
		setResult(RESULT_OK);

		// The same fragment instance is handed to the callback below, so the imported results go
		// to the fragment actually placed in the layout.
		CityServicesFragment fragment = new CityServicesFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.cities_layout, fragment).commit();
		new DatabaseExporter(this, AppSettings.getDatabase(this).getDatabase())
				.importConfig(new CityNamesLoadCallback(this, fragment));
	}
}
