/*
 * Collects stateless helpers for address formatting, truncating rounding, unit conversion, network
 * and package queries, vibration, email checks and day truncation. It also offers a phone-number
 * chooser that hands the picked index to PhoneCallListener. The only state is a
 * ConnectivityManager cached from the first context passed to isNetworkConnected.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {

	private static ConnectivityManager mConnectivityManager = null;

	// TODO if the addres is intersection then all the lines may not be
	// required.
	public static String formatAddressLines(Address address) {
		String addressString = "";
		if (address != null) {
			int maxAddressLines = address.getMaxAddressLineIndex();
			if (maxAddressLines > -1) {
				for (int i = 0; i <= maxAddressLines; i++) {
					addressString += address.getAddressLine(i);
					if (i < address.getMaxAddressLineIndex()) {
						addressString += ", ";
					}
				}
			}
		}

		return addressString;
	}

	/**
	 * Truncates toward zero instead of rounding: 2.679 at 2 places gives 2.67.
	 */
	public static double roundTo(double value, int places) {
		// valueOf uses the double's string form, so 2.679 keeps exactly those digits before
		// scaling. ROUND_DOWN goes toward zero, so -2.679 gives -2.67.
		BigDecimal bigDecimal = BigDecimal.valueOf(value);
		bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_DOWN);

		return bigDecimal.doubleValue();
	}

	public static String getCityName(Address address) {
		// Falls back from locality to sub-admin area to admin area; null when all are missing or
		// the address is null.
		String cityName = null;

		if (address != null) {
			cityName = address.getLocality();
			if (cityName == null) {
				cityName = address.getSubAdminArea();
			}
			if (cityName == null) {
				cityName = address.getAdminArea();
			}
		}

		return cityName;
	}

	public static String getFullAddress(Address address) {
		// Joins locality, admin area and country name with ", ", skipping null parts. A null
		// locality with admin "X" and country "Y" gives "X, Y"; all three null gives null.
		String fullAddress = null;

		if (address != null) {
			fullAddress = address.getLocality();

			if (fullAddress == null) {
				fullAddress = null;
			}

			String country = address.getAdminArea();
			if (country != null) {
				if (fullAddress != null) {
					fullAddress += ", ";
				} else {
					fullAddress = "";
				}
				fullAddress += country;
			}

			country = address.getCountryName();
			if (country != null) {
				if (fullAddress != null) {
					fullAddress += ", ";
				} else {
					fullAddress = "";
				}
				fullAddress += country;
			}
		}

		return fullAddress;
	}

	public static PackageInfo getPackageInfo(Context context) {
		// Null when the package manager cannot find this package; the trace is printed instead.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException exception) {
			exception.printStackTrace();
		}
		return packageInfo;
	}

	public static String getAppVersion(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo != null) {
			return packageInfo.versionName;
		} else
			return null;
	}

	public static Double kmToMiles(Double km) {
		// Works out to km × 0.621371192, so 10 gives about 6.2137. A null argument throws on
		// unboxing.
		return km * 0.000621371192 / 0.001;
	}

	public static Double milesToKm(Double miles) {
		// Inverse of kmToMiles: divides by 0.621371192, so 1 gives about 1.609.
		return miles * 0.001 / 0.000621371192;
	}

	public static boolean isNetworkConnected(Context context) {
		// The manager comes from whichever context is passed first and is reused afterwards.
		if (mConnectivityManager == null)
			mConnectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * repeat is passed as the repeat index. -1 plays the pattern once; 0 repeats it from
	 * the start until cancelled.
	 */
	public static void vibrate(Context context, int repeat) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Does nothing when the device returns no vibrator service.
		if (v != null)
			v.vibrate(AppSettings.vibratePattern, repeat);
	}

	public static final boolean isValidEmail(CharSequence target) {
		// Null or empty input is rejected before the platform email pattern is applied.
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/*
	 * Returns the Date object by truncating to day.
	 */
	public static final Date truncateToDay(Date date) {
		Date truncatedDate = null;
		// Zeroes the time of day in the default time zone; date must be non-null.
		Calendar calendar = Calendar.getInstance();
		if (calendar != null) {
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			truncatedDate = calendar.getTime();
		}

		return truncatedDate;
	}

	public static final void showPhoneNumbers(final Activity hostActivity, String phones) {
		// On devices without telephony, only a short toast is shown.
		if (!hostActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			Toast.makeText(hostActivity.getBaseContext(), "This device doesn't support Telephony", Toast.LENGTH_SHORT).show();
			return;
		}

		// Numbers are separated by '|', so "111|222" gives a two-entry chooser whose picked index
		// PhoneCallListener dials.
		String[] phoneNumbers = phones.split("\\|");
		Application.showChoiceDialog(hostActivity, phoneNumbers, R.string.phone_numbers_list, new PhoneCallListener(phoneNumbers, hostActivity));		
	}

	public static boolean isEmptyString(String str) {
		// The literal text "null" also counts as empty.
		return (str == null || str.length() == 0 || str.equals("null"));
	}
}
