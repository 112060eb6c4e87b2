/*
 * Common base for the app's activities: it adds the shared main options menu and routes its items
 * to other screens, owns a receiver for SOS push broadcasts, and tracks whether the app is moving
 * to one of its own screens. The receiver registered by setupLayout stays registered until cleanup
 * runs, so each setup call needs a matching release call. prepareStartup brings up ServiceApi and
 * then refreshes the menu.
 */
package com.brabebex.digikab.meter.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brabebex.digikab.meter.android.service.ServiceApi;

/**
 * Base of the app's screens: the common options menu, the SOS push receiver and navigation
 * between the app's own screens.
 */
public class BaseActivity extends ActionBarActivity implements UpgradeFragmentListener {

	static String TAG = BaseActivity.class.getSimpleName();

	/**
	 * True while this screen opens another screen of the app; cleared on resume.
	 */
	boolean isSwitchingActivity = false;

	/**
	 * Null whenever no receiver is registered; setupLayout and cleanup keep this rule, so neither
	 * registers or unregisters twice.
	 */
	private SosPushReceiver sosPushReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		// Any in-app switch this screen started is over once it is resumed again, so the flag
		// resets here.
		isSwitchingActivity = false;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Only explicit intents naming a component in this package set the flag; implicit intents
		// with no component, and other apps' activities, leave it unchanged.
		if (intent.getComponent() != null && getPackageName().equals(intent.getComponent().getPackageName())) {
			isSwitchingActivity = true;
		}
		super.startActivityForResult(intent, requestCode);
	}

	void setupLayout() {
		if (sosPushReceiver == null) {
			sosPushReceiver = new SosPushReceiver(this);
			// Registered at runtime, so it receives only while registered; a second call is
			// skipped by the null check above.
			registerReceiver(sosPushReceiver, new IntentFilter("com.brabebex.sos.SOS_PUSH_NOTIFICATION"));
		}
	}

	void cleanup() {
		if (sosPushReceiver != null) {
			unregisterReceiver(sosPushReceiver);
			// Nulling the field lets a later setupLayout register a fresh receiver and turns a
			// repeated cleanup into a no-op.
			sosPushReceiver = null;
		}
	}

	/**
	 * initBase and initLayout both only call setupLayout, and releaseBase and cleanUp both only
	 * call cleanup, so either name of a pair has the same effect.
	 */
	void initBase() {
		setupLayout();
	}

	void releaseBase() {
		cleanup();
	}

	void initLayout() {
		setupLayout();
	}

	void cleanUp() {
		cleanup();
	}

	/**
	 * Starts and connects the service layer.
	 */
	void prepareStartup() {
		// initialize is called before authenticateUser, and the menu is invalidated only after
		// both.
		ServiceApi.initialize(this, "zenlafen", 1);
		ServiceApi.authenticateUser(this, true, false);
		refreshBase();
	}

	void refreshBase() {
		// Marks the options menu stale so the menu callbacks run again and rebuild it.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Large screens open MainActivity, others GPSMeterActivity, brought forward if it exists.
	 */
	void openGpsMeter() {
		Intent intent;
		// Masking screenLayout isolates the size bucket; only exactly LARGE picks MainActivity, so
		// XLARGE, NORMAL and SMALL screens all get GPSMeterActivity.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, GPSMeterActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	void openCalculator() {
		startActivity(new Intent(this, CheckTariffsActivity.class));
	}

	@Override
	public void onUpgradeFragmentInteraction(View view) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each handled item returns true to consume the event; unknown ids go to the superclass.
		if (id == R.id.menu_myactivity) {
			Application.startMyActivity(this);
		} else if (id == R.id.menu_reports) {
			startActivity(new Intent(this, ReportsActivity.class));
		} else if (id == R.id.menu_upgrade) {
			startActivity(new Intent(this, BillingActivity.class));
		} else if (id == R.id.action_settings) {
			startActivity(new Intent(this, Preferences.class));
		} else if (id == R.id.menu_services) {
			// Request 2 is the saved-services list; MainActivity ignores its result.
			Application.startCityListForResult(this, 2);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
