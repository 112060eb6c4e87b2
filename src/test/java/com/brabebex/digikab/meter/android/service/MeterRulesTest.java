/*
 * Checks the meter arithmetic by driving a created GPSService directly with hand-built fixes. Each
 * test sets the clock with at(), starts a hire, feeds fixes through drive(), and reads fare,
 * distance, wait fare and surcharge back from the service. The tariff from startMeter is shared by
 * every case: 2 km base distance, a base fare of 25, then 10 per km, waiting at 60 per hour after
 * 3 free minutes, and 25 % at night. Only nightWindowCrossesMidnight bypasses the service and asks
 * TimeWindowChecker directly.
 */
package com.brabebex.digikab.meter.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.brabebex.digikab.meter.android.tariff.CustomTariff;
import com.brabebex.digikab.meter.android.util.TimeWindowChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Calendar;

/**
 * The meter's rules as the running service applies them to fixes: base fare up to the base
 * distance then per km, waiting charged below the changeover speed beyond the free minutes, and
 * night charges inside the night window (22:00-05:00, 25 %).
 */
@RunWith(RobolectricTestRunner.class)
public class MeterRulesTest extends BackendJobs {

	/**
	 * Kept so stopMeter can run the service's destroy step after each test.
	 */
	private ServiceController<GPSService> controller;
	private GPSService meter;
	/**
	 * Running latitude: each drive() adds to it, so successive fixes move further north and the
	 * meter's distance accumulates. hire() puts it back to 18.5.
	 */
	private double lat;

	@Before
	public void startMeter() {
		CustomTariff tariff = new CustomTariff();
		tariff.setDistanceUnit("Km");
		tariff.setMinDistance(2.0);
		tariff.setMinFare(25.0);
		tariff.setFarePerUnit(10.0);
		// At 60 per hour, waiting costs 1 per minute. Against 10 per km this puts the changeover
		// speed at 6 km/h.
		tariff.setWaitChargePerUnit(60.0);
		tariff.setFreeWaitTime(3);
		// Hours and minutes are written without zero padding. A start later than the end makes the
		// window run across midnight.
		tariff.setNightChargesStartTime("22:0");
		tariff.setNightChargesEndTime("5:0");
		tariff.setNightChargesPercent(25);
		controller = Robolectric.buildService(GPSService.class).create();
		meter = controller.get();
		meter.setTariff(tariff);
	}

	@After
	public void stopMeter() {
		meter.pause();
		controller.destroy();
	}

	/**
	 * Moves the clock to a whole hour on a fixed day so the night window sees day or night. Hour
	 * 12 lies outside 22:00-05:00, while 23 and 3 lie inside it.
	 */
	private static void at(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 1, hour, 0, 0);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
	}

	/** A fix moved north by the given degrees at the given speed, polled twice by the meter. */
	private void drive(double degrees, float speed) {
		lat += degrees;
		Location fix = new Location("gps");
		fix.setLatitude(lat);
		fix.setLongitude(73.85);
		fix.setSpeed(speed);
		meter.onLocation(fix);
		// Advancing the main looper a second lets the service's posted polling run against the new
		// fix before the asserts read it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/**
	 * Each call starts a new hire from the same latitude, so the second hire in a test starts from
	 * zero distance.
	 */
	private void hire() {
		lat = 18.5;
		meter.startHire();
		drive(0, 10);
	}

	@Test
	public void fareIsBaseFareUpToBaseDistanceThenPerKmWithNightSurcharge() {
		at(12);
		hire();
		assertEquals(25.0, meter.getFare(), 1e-9);
		// 0.016 degrees of latitude is a little under 1.8 km, and the meter reports it as 1.7.
		// That is still inside the 2 km base distance, so the fare stays 25.
		drive(0.016, 10);
		assertEquals(1.7, meter.getDistance(), 1e-9);
		assertEquals(25.0, meter.getFare(), 1e-9);
		drive(0.016, 10);
		assertEquals(3.5, meter.getDistance(), 1e-9);
		// The second leg gives 3.5 km in total, so the fare is 25 + (3.5 - 2) × 10 = 40.
		assertEquals(40.0, meter.getFare(), 1e-9);
		assertEquals(0.0, meter.getSurcharge(), 1e-9);
		// A speed of 10 m/s × 3.6 gives the 36 km/h the meter displays.
		assertEquals(36.0, meter.getDisplaySpeed(), 1e-9);

		at(23);
		hire();
		// At 23:00 the hire starts inside the night window, and its surcharge is 25 % of the 25
		// base fare.
		assertEquals(6.25, meter.getSurcharge(), 1e-9);
		drive(0.016, 10);
		drive(0.016, 10);
		assertEquals(40.0, meter.getFare(), 1e-9);
		assertEquals(8.75, meter.getSurcharge(), 1e-9);
	}

	@Test
	public void waitingIsChargedBelowChangeoverSpeedBeyondFreeMinutes() {
		at(12);
		hire();
		// 170 seconds is still inside the 180 free seconds, so nothing is charged.
		meter.setWaitSeconds(170);
		// A speed of 1 m/s is 3.6 km/h, which is below the 6 km/h changeover, so the time counts
		// as waiting.
		drive(0, 1);
		assertEquals(0.0, meter.getWaitFare(), 1e-9);
		// 610 seconds is 430 seconds past the free time. That is 7 whole minutes at 1 per minute,
		// giving 7.
		meter.setWaitSeconds(610);
		drive(0, 1);
		assertEquals(7.0, meter.getWaitFare(), 1e-9);

		// 18 km/h is above the changeover speed of 60 / 10 = 6: the wait fare stays.
		meter.setWaitSeconds(900);
		drive(0, 5);
		assertEquals(7.0, meter.getWaitFare(), 1e-9);

		at(23);
		meter.setWaitSeconds(610);
		drive(0, 1);
		// The same 7 plus the 25 % night charge gives 8.75.
		assertEquals(8.75, meter.getWaitFare(), 1e-9);
	}

	@Test
	public void nightWindowCrossesMidnight() {
		// At 03:00 the clock is past midnight, so it falls only inside the window that wraps
		// around.
		at(3);
		assertTrue(TimeWindowChecker.isWithinTimeWindow("22:0", "5:0"));
		assertFalse(TimeWindowChecker.isWithinTimeWindow("9:0", "17:0"));
		at(12);
		assertFalse(TimeWindowChecker.isWithinTimeWindow("22:0", "5:0"));
		assertTrue(TimeWindowChecker.isWithinTimeWindow("9:0", "17:0"));
		at(23);
		assertTrue(TimeWindowChecker.isWithinTimeWindow("22:0", "5:0"));
		assertFalse(TimeWindowChecker.isWithinTimeWindow("9:0", "17:0"));
	}
}
