/*
 * Reverse geocodes one Location on a background thread and sends the resulting address list to the
 * handler as msg.obj.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

final class ReverseGeocodeThread extends Thread {

    final Handler handler;
    final Context context;
    final Location location;

    ReverseGeocodeThread(Context context,
                         Location location,
                         Handler handler) {
        this.context = context;
        this.location = location;
        this.handler = handler;
    }

    @Override
    public void run() {

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most one result, so AddressResultHandler receives a list of zero or one
            // address.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            Message message = new Message();
            message.obj = addresses;
            handler.sendMessage(message);

        } catch (Exception e) {
            Message message = new Message();
            message.obj = null;
            handler.sendMessage(message);
        }
    }
}
