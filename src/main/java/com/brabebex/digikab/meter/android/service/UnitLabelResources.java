/*
 * Maps the distance unit codes Mi and Km to their mph and kph string resources.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.R;

import java.util.HashMap;

final class UnitLabelResources extends HashMap<String, Integer> {
    UnitLabelResources() {
        super();
        put("Mi", R.string.mph);
        put("Km", R.string.kph);
    }
}
