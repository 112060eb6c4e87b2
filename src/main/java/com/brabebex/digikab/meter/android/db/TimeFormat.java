/*
 * Converts times between 24-hour hh:mm text and 12-hour text with an AM or PM suffix; input
 * without exactly one colon yields an empty string.
 */
package com.brabebex.digikab.meter.android.db;

public class TimeFormat {
	// 24 hour format hh:mm -> hh:mm AM/PM
	public static String to12Hour(String time24) {
		String time12 = "";
		
		String[] timeParts = time24.split(":");
		
		if (timeParts.length == 2) {
			String AMPM = "AM";
			int hh = Integer.parseInt(timeParts[0]);
			int mm = Integer.parseInt(timeParts[1]);
			
			if (hh >= 12) {
				AMPM = "PM";
				hh -= 12;
			}
			
			// Example: 13:05 gives 1:05 PM and 00:30 gives 12:30 AM; the hour is not zero-padded.
			time12 = (hh == 0 ? "12" : hh) + ":" + (mm < 10 ? "0" + mm : mm) + " " + AMPM;
		}
		
		return time12;
	}
	
	// hh:mm AM/PM -> 24 hour format hh:mm
	public static String to24Hour(String time12) {
		String time24 = "";
		
		String[] timeParts = time12.split(":");
		
		if (timeParts.length == 2) {
			int hh = Integer.parseInt(timeParts[0]);
			int mm = 0;

			String[] minuteParts = timeParts[1].split(" ");
			if (minuteParts.length > 0)
				mm = Integer.parseInt(minuteParts[0]);
			
			if (minuteParts[1].equals("PM") && hh < 12) {
				hh += 12;
			}
			
			if (minuteParts[1].equals("AM") && hh == 12) {
				hh = 0;
			}
			
			// Example: 12:15 AM gives 00:15 and 7:05 PM gives 19:05.
			time24 = (hh < 10 ? "0" + hh : hh) + ":" + (mm < 10 ? "0" + mm : mm);
		}
		
		return time24;
	}
}
