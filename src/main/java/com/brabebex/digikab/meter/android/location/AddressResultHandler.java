/*
 * Delivers reverse geocode results to the callback on the handler's thread. Both a null message
 * (the lookup failed) and an empty list become onAddresses(null), so listeners get either null or
 * a non-empty copy of the list.
 */
package com.brabebex.digikab.meter.android.location;

import android.location.Address;
import android.os.Handler;
import android.os.Message;

import com.brabebex.digikab.meter.android.callbacks.AddressListListener;

import java.util.ArrayList;
import java.util.List;

final class AddressResultHandler extends Handler {

    final AddressListListener callback;

    AddressResultHandler(AddressListListener callback) {

        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {


        if (msg.obj == null) {
            callback.onAddresses(null);
        } else {

            ArrayList<Address> addresses = new ArrayList<Address>((List<Address>) msg.obj);

            if (addresses.size() > 0) {
                callback.onAddresses(addresses);
            } else {
                callback.onAddresses(null);
            }
        }
    }
}
