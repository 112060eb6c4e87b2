/*
 * Pins down FareCalculator's arithmetic with a single hand-built tariff. calculator() makes a
 * fresh tariff with a base fare over a base distance, a per-unit rate, an hourly wait rate and
 * free wait minutes, and each test reads fares off it for set distances and wait times. The
 * rounding test switches the global AppSettings.roundOff between runs, and the @After hook clears
 * it again.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;

import com.brabebex.digikab.meter.android.tariff.CustomTariff;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fare rules the fare check and the meter rest on: base fare and distance, billed wait
 * minutes beyond the free ones, the rounding modes and the base-fare floor.
 */
@RunWith(RobolectricTestRunner.class)
public class FareRulesTest {

	@After
	public void resetRounding() {
		// roundOff is a static setting, so leaving it set would change the fares of later tests.
		AppSettings.roundOff = null;
	}

	/**
	 * A new tariff on every call, so one test editing its rate can't change another's fares.
	 */
	private static FareCalculator calculator() {
		CustomTariff tariff = new CustomTariff();
		tariff.setMinDistance(2.0);
		tariff.setMinFare(25.0);
		tariff.setFarePerUnit(10.0);
		tariff.setWaitChargePerUnit(60.0);
		tariff.setFreeWaitTime(3);
		return new FareCalculator(tariff);
	}

	@Test
	public void distanceWaitAndFloor() {
		FareCalculator calc = calculator();
		// 25 + 3 km * 10, plus 2 of 5 wait minutes at 60 per hour
		assertEquals(57.0, calc.calculateFare(5.0, 300.0), 1e-9);
		// 150 s round up to 3 minutes, all of them free
		assertEquals(55.0, calc.calculateFare(5.0, 150.0), 1e-9);
		// below the base distance the base fare still applies
		assertEquals(25.0, calc.calculateFare(1.0, null), 1e-9);
		assertEquals(6.0, calc.getTimeRatio(), 1e-9);
		// A calculator built without a tariff prices any trip at zero.
		assertEquals(0.0, new FareCalculator().calculateFare(5.0, 300.0), 1e-9);
	}

	@Test
	public void roundingModes() {
		FareCalculator calc = calculator();
		// With no rounding mode set the fare is cut to two decimals: 25 + 3.3333 km * 10 = 58.333
		// gives 58.33.
		assertEquals(58.33, calc.calculateFare(5.3333, null), 1e-9);
		// truncation keeps whole cents: 25 + 1 km at 0.29 stays 25.29
		calc.getTariff().setFarePerUnit(0.29);
		assertEquals(25.29, calc.calculateFare(3.0, null), 1e-9);
		calc.getTariff().setFarePerUnit(10.0);
		AppSettings.roundOff = "round_up";
		// 25 + 3.37 km * 10 = 58.7, and round_up takes it to the next whole unit, 59.
		assertEquals(59.0, calc.calculateFare(5.37, null), 1e-9);
		AppSettings.roundOff = "round_quarter";
		// 58.333 lies between 58.25 and 58.5 and comes out as 58.5, so quarters round upward.
		assertEquals(58.5, calc.calculateFare(5.3333, null), 1e-9);
	}
}
