/*
 * Places autocomplete field whose searches use the cities type, set right after the base
 * constructor runs.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.util.AttributeSet;

public class CitiesAutoCompleteTextView extends PlacesAutoCompleteTextView {
    public CitiesAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(TYPE_CITIES);
    }
}
