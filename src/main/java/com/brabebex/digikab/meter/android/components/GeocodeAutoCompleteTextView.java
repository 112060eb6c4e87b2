/*
 * Places autocomplete field whose searches use the geocode type, set right after the base
 * constructor runs.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.util.AttributeSet;

public class GeocodeAutoCompleteTextView extends PlacesAutoCompleteTextView {
    public GeocodeAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(TYPE_GEOCODE);
    }
}
