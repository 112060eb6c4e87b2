package com.brabebex.digikab.meter.android.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

	Pattern p;

	/**
	 * Constructor.
	 * 
	 * @param destSize
	 *            - resulting size of the string
	 * @param decimalDigits
	 *            - number of digits to the right of decimal point
	 */
	public DecimalInputFilter(int destSize, int decimalDigits) {
		// Example: (5, 3) allows up to 4 digits, then optionally a point and up to 2 digits.
		p = Pattern.compile("[0-9]{0," + (destSize - 1) + "}+((\\.[0-9]{0," + (decimalDigits - 1) + "})?)||(\\.)?");
	}

	/**
	 * Checks only the current text (dest), not the incoming edit. Returning "" drops the input
	 * when dest fails the pattern; null accepts it unchanged.
	 */
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		Matcher matcher = p.matcher(dest);
		if (!matcher.matches())
			return "";
		return null;
	}

}
