/*
 * Receives an address search once a result is chosen or dismissed.
 */
package com.brabebex.digikab.meter.android.listeners;

import com.brabebex.digikab.meter.android.location.AddressSearch;

public interface SearchSelectionCallback {
    void onSearchSelected(AddressSearch address);
}
