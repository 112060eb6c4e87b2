/*
 * Checks TimeFormat: the unpadded 24-hour "0:5" becomes "12:05 AM", and a 12-hour string converts
 * back to "22:30".
 */
package com.brabebex.digikab.meter.android.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatTest {
	@Test
	public void nightWindowTimesRoundTripBetween24And12HourForms() {
		assertEquals("12:05 AM", TimeFormat.to12Hour("0:5"));
		assertEquals("10:30 PM", TimeFormat.to12Hour("22:30"));
		assertEquals("22:30", TimeFormat.to24Hour(TimeFormat.to12Hour("22:30")));
	}
}
