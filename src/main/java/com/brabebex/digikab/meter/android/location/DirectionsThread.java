/*
 * Fetches a route on a background thread. It builds the directions URL from the start and end
 * addresses in AppSettings, opens it through AddressLookup.openStream, parses it with
 * DirectionsHelper and sends the Directions object to the handler as msg.obj. When the fetch fails
 * it posts a toast instead of a message. In both cases it closes the shared progress dialog at the
 * end.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brabebex.digikab.meter.android.util.AppSettings;

import java.io.InputStream;

import org.route.directions.DirectionsHelper;
import org.route.directions.model.Directions;

final class DirectionsThread extends Thread {

    final Handler handler;
    final Context context;

    DirectionsThread(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {

        // AppSettings.startAddress and AppSettings.endAddress must both be set before the
        // thread starts.
        String directionsUrl = DirectionsHelper.getUrl(AppSettings.startAddress.getLatitude(),
                AppSettings.startAddress.getLongitude(),
                AppSettings.endAddress.getLatitude(),
                AppSettings.endAddress.getLongitude());

        InputStream inputStream = AddressLookup.openStream(directionsUrl);
        if (inputStream != null) {

            Directions directions = DirectionsHelper.parse(inputStream);
            Message message = new Message();
            message.obj = directions;
            // sendMessage only queues the result, and the receiving code runs on the handler's
            // thread, not on this one.
            handler.sendMessage(message);
        } else {
            try {
                // On failure no message is posted. The toast is shown on the handler's thread, and
                // a RuntimeException from posting it is only logged.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Failed to fetch directions. Please try a different search.", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (RuntimeException re) {
                Log.d(AddressLookup.TAG, re.getLocalizedMessage());
            }
        }

        // This runs after both branches, so the dialog opened by getDirections is closed whether
        // or not directions were found.
        if (AddressLookup.progressDialog != null && AddressLookup.progressDialog.isShowing()) {
            AddressLookup.progressDialog.dismiss();
        }
    }
}
