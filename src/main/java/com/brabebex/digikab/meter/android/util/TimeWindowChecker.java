/*
 * Tells whether the current time lies strictly between two "HH:mm" times. All three are parsed
 * onto the same day. Unparseable text becomes the epoch.
 */
package com.brabebex.digikab.meter.android.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeWindowChecker {
	
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public static Boolean isWithinTimeWindow(String startTime, String endTime) {
		Time today = new Time();
		today.setToNow();

		Date currentTime = parseTime(today.hour + ":" + today.minute);
		Date start = parseTime(startTime);
		Date end = parseTime(endTime);
		
		// Overnight windows: if the start hour is after 12 and later than the end hour, end moves
		// a day ahead, and so does a current hour of 12 or less. For 22:00 to 06:00 at 03:00, both
		// shift, giving true.
		if (start.getHours() > 12) {
			if (start.getHours() > end.getHours()) {
				end.setDate(end.getDate() + 1);
								
				if (currentTime.getHours() <= 12)
					currentTime.setDate(currentTime.getDate() + 1);				
			}
		}

		return start.before(currentTime) && end.after(currentTime);
	}

	private static Date parseTime(String t) {
		Date tm;
		try {
			tm = timeFormat.parse(t);
		} catch (ParseException e) {
			tm = new Date(0);
		}

		return tm;
	}

	public static long daysBetween(long smallestDate, long largestDate) {
		// Divides a millisecond span by 86,400,000 ms per day and rounds, so 36 hours gives 2.
		return Math.round((largestDate - smallestDate) / 8.64E07);
	}
}
