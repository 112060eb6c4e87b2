/*
 * Shows locally saved fare services in an expandable list, with one group per city and one child
 * per service. onCreate opens the database through AppSettings. Every onResume rebuilds the tree
 * with Application.buildCityTree and hands it to a CityListLoadCallback, which fills the lists and
 * the adapter. Tapping a service reads its stored row position and asks whether to edit it or save
 * it as a new service. openService then copies that database row into an Intent for CityEditView.
 */
package com.brabebex.digikab.meter.android.views;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.IndexListener;
import com.brabebex.digikab.meter.android.util.AppSettings;

import java.util.List;
import java.util.Map;

/**
 * The saved services grouped by city. A service opens CityEditView to edit it or to save it as a
 * new one.
 */
public class CityListView extends ExpandableListActivity {
	List<Map<String, String>> cities;
	List<List<Map<String, String>>> providersByCity;
	SimpleExpandableListAdapter adapter;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The return value is not kept; openService later reads AppSettings.database instead.
		AppSettings.getDatabase(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so changes made in CityEditView show at once.
		new CityListLoadCallback(this).onValue(Application.buildCityTree(this));
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// "position" is the row of the service in FareDatabase.getAllFares.
		int position = Integer.parseInt(providersByCity.get(groupPosition).get(childPosition).get("position"));
		String[] actions = {getString(R.string.edit_service), getString(R.string.save_as_service)};
		Application.showChoiceDialog(this, actions, R.string.select_service, new ServiceActionListener(this, position));
		return true;
	}

	/**
	 * Passes every column of the service row as a string extra, as CityEditView reads them.
	 */
	final void openService(int position, int requestType) {
		Intent intent = new Intent(this, CityEditView.class);
		intent.putExtra("requestType", requestType);
		Cursor cursor = AppSettings.database.getAllFares();
		// If the position is past the last row, no columns are copied, and CityEditView still
		// starts with only requestType.
		if (cursor.moveToPosition(position)) {
			for (int col = 0; col < cursor.getColumnCount(); col++) {
				intent.putExtra(cursor.getColumnName(col), cursor.getString(col));
			}
		}
		cursor.close();
		startActivity(intent);
	}

	static class ServiceActionListener implements IndexListener {
		final CityListView activity;
		final int position;

		ServiceActionListener(CityListView activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void onIndex(int index) {
			// Index 0 of the actions array is edit and any other index is treated as save-as. The
			// chosen string resource id also serves as the request type, so CityEditView must
			// compare it against those same ids.
			activity.openService(position, index == 0 ? R.string.edit_service : R.string.save_as_service);
		}
	}
}
