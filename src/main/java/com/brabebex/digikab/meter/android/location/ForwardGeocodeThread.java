/*
 * Looks up as many as ten addresses for a free-text query on a background thread. The query is
 * narrowed with the district and state of a reference Address, and the list, or null after an
 * IOException, goes to the handler as msg.obj.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

final class ForwardGeocodeThread extends Thread {

    final Address address;
    final Handler handler;
    final Context context;
    final String query;

    ForwardGeocodeThread(Context context,
                         String query,
                         Address address,
                         Handler handler) {
        this.context = context;
        this.query = query;
        this.address = address;
        this.handler = handler;
    }

    @Override
    public void run() {

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {

            String searchParam = query;

            // Each part is appended only if the query does not already contain it, and the check
            // is case-sensitive. For example, query "Park Street" with district "Kolkata" and
            // state "WB" becomes "Park Street,Kolkata,WB", while "Park Street Kolkata" gets only
            // ",WB".
            if (address != null) {

                String district = address.getSubAdminArea();
                String state = address.getAdminArea();

                if (district != null) {

                    if (query.indexOf(district) == -1) {
                        searchParam += "," + district;
                    }
                }

                if (state != null) {

                    if (query.indexOf(state) == -1) {

                        searchParam += "," + state;
                    }
                }
            }


            List<Address> addresses = geocoder.getFromLocationName(searchParam, 10);
            Message message = new Message();
            message.obj = addresses;
            handler.sendMessage(message);

        } catch (IOException e) {
            e.printStackTrace();

            Message message = new Message();
            message.obj = null;
            handler.sendMessage(message);
        }
    }
}
