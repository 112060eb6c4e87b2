/*
 * Handles forward geocode results on the handler's thread. It first closes the progress dialog
 * that forwardGeocode opened. A null result shows a "Network unavailable" toast, a non-empty list
 * goes to the callback as a copy, and an empty list gives the callback null.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brabebex.digikab.meter.android.callbacks.AddressListListener;

import java.util.ArrayList;
import java.util.List;

final class NetworkResultHandler extends Handler {

    final Context context;
    final AddressListListener callback;

    NetworkResultHandler(Context context, AddressListListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {

        if (AddressLookup.progressDialog != null && AddressLookup.progressDialog.isShowing()) {
            AddressLookup.progressDialog.dismiss();
        }

        // A null result comes from the IOException path of ForwardGeocodeThread, and in that case
        // the callback is not called.
        if (msg.obj == null) {
            Toast.makeText(context, "Network unavailable", Toast.LENGTH_LONG).show();
        }
        else {
            ArrayList<Address> addresses = new ArrayList<Address>((List<Address>) msg.obj);

            if (addresses.size() > 0) {
                callback.onAddresses(addresses);
            } else {
                callback.onAddresses(null);
            }
        }
    }
}
