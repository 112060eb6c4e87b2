/*
 * Checks where app start leads. launch takes the intent the launcher activity starts, checks that
 * it targets MainActivity and then brings that activity up. MainActivity either finishes and hands
 * off to another activity, read with next, or stays and shows the meter fragment. The driver cases
 * save a tariff and register a GPSService binder before launch, so the meter can bind to it.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brabebex.digikab.meter.android.service.GPSService;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launcher opens MainActivity with the saved startup screen, which routes a first run to the
 * welcome flow, a passenger to the calculator and a driver with tariffs to the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobTest extends UiJobs {

	private MainActivity launch() {
		// The launcher activity only queues an intent; it is read here and then started by hand.
		Intent main = next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return open(MainActivity.class, main);
	}

	@Test
	public void firstRunOpensWelcome() {
		MainActivity main = launch();
		// With nothing saved, the launcher sends "driver" as the startup screen.
		assertEquals("driver", main.getIntent().getStringExtra("startup_screen"));
		// A first run finishes MainActivity at once, since TestApplication starts each test with
		// firstRun set to true.
		assertTrue(main.isFinishing());
		assertEquals(WelcomeActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void passengerOpensCalculator() {
		AppSettings.putString("startup_screen", "passenger");
		AppSettings.putString("company_name", "City Cabs");
		MainActivity main = launch();
		// The passenger route also hands off and finishes.
		assertTrue(main.isFinishing());
		assertEquals(CheckTariffsActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void driverWithTariffsGetsMeter() {
		AppSettings.putString("company_name", "City Cabs");
		saveService("Pune", "City Cabs", 10);
		// Registered before launch, so the bind made during MainActivity's start reaches a created
		// service.
		gpsService();
		MainActivity main = launch();
		// The meter stays in MainActivity itself, so it does not finish.
		assertFalse(main.isFinishing());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(GPSMeterFragment.logTag));
		// Starting the meter also starts GPSService.
		assertEquals(GPSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenOpensCalculatorPaneFromMenu() {
		AppSettings.putString("company_name", "City Cabs");
		saveService("Pune", "City Cabs", 10);
		gpsService();
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.menu_calculator);
		// The menu's fragment change is only committed, so it is run now before the lookup.
		main.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(CheckTariffsFragment.TAG));
		// The meter pane is still present next to the calculator.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(GPSMeterFragment.logTag));
	}
}
