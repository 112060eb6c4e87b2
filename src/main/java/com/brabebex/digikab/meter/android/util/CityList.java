package com.brabebex.digikab.meter.android.util;

import java.util.ArrayList;

/**
 * City names as shown in the locality spinner.
 */
public class CityList extends ArrayList<String> {
}
