/*
 * Callback that receives a list of Android location Address results.
 */
package com.brabebex.digikab.meter.android.callbacks;

import android.location.Address;

import java.util.ArrayList;

public interface AddressListListener {
    void onAddresses(ArrayList<Address> addresses);
}
