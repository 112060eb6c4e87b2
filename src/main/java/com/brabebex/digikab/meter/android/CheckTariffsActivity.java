/*
 * Shows CheckTariffsFragment full screen under BaseActivity's shared menu, hiding its own menu
 * entry and routing the GPS meter item to openGpsMeter.
 */
package com.brabebex.digikab.meter.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Single-pane host of CheckTariffsFragment.
 */
public class CheckTariffsActivity extends BaseActivity implements OnCheckFaresFragmentListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped on recreation because the fragment manager restores the fragment from saved
		// state; adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new CheckTariffsFragment(), CheckTariffsFragment.TAG).commit();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides this screen's own menu entry.
		menu.findItem(R.id.menu_calculator).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_gpsmeter) {
			openGpsMeter();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
