/*
 * Hosts the GPS meter layout as a BaseActivity, hides its own menu entry and opens
 * CheckTariffsActivity from the calculator item. When the Play services resolution request returns
 * successfully, the activity relaunches itself with its original intent and finishes.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brabebex.digikab.meter.android.util.AppSettings;

public class GPSMeterActivity extends BaseActivity implements MeterControls, GpsMeterListener {

	private static final String TAG = GPSMeterActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "is Ad supported = " + AppSettings.adSupported);
		setContentView(R.layout.gpsmeter);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {        
		// The meter's own entry is hidden because this screen is the meter.
		menu.findItem(R.id.menu_gpsmeter).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		if(item.getItemId() == R.id.menu_calculator) {
			Intent intent = new Intent(this, CheckTariffsActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Google Play services connection failure resolution
		case 7995:
			if(resultCode == Activity.RESULT_OK) {
				Log.d(TAG, "GooglePlayServicesChecker.CONNECTION_FAILURE_RESOLUTION_REQUEST returned RESULT_OK");
				// Starts a fresh copy with the same intent and then finishes this one, so creation
				// runs again after the resolution.
				startActivity(getIntent());
				finish();
			}
			break;
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	public void toggleFare(View view) {
	}

	@Override
	public void onConfirm() {
		// Confirmation reruns the resume callback directly.
		onResume();		
	}
}
