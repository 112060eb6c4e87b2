/*
 * Starts geocoding and route lookups on background threads and gets the results back through
 * Handlers. reverseGeocode pairs a ReverseGeocodeThread with an AddressResultHandler,
 * forwardGeocode pairs a ForwardGeocodeThread with a NetworkResultHandler, and getDirections runs
 * a DirectionsThread with the caller's Handler. The last two first dismiss and replace the one
 * shared progressDialog, which NetworkResultHandler, DirectionsThread and dismissProgress close
 * later. openStream is the shared HTTP helper.
 */
package com.brabebex.digikab.meter.android.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;

import com.brabebex.digikab.meter.android.callbacks.AddressListListener;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AddressLookup {

    final static String TAG = AddressLookup.class.getSimpleName();

    static ProgressDialog progressDialog;

    /**
     * Reverse geocodes the location with Geocoder on a background thread and
     * passes the found addresses to the callback.
     */
    public static void reverseGeocode(Location location, Context context, AddressListListener callback) {

        // Handler() binds to the calling thread's Looper, so this must be called from a looper
        // thread, and the callback runs on that thread.
        AddressResultHandler handler = new AddressResultHandler(callback);
        final ReverseGeocodeThread thread = new ReverseGeocodeThread(context,
                location,
                handler);
        thread.start();
    }

    public static void forwardGeocode (String query, Context context, Address location, AddressListListener callback) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The dialog is cancelable, so the user can close it before the result arrives.
        progressDialog =  ProgressDialog.show(context, "", "Please wait for few seconds...", true, true);

        NetworkResultHandler handler = new NetworkResultHandler(context, callback);
        final ForwardGeocodeThread thread = new ForwardGeocodeThread(context,
                query,
                location,
                handler);
        thread.start();
    }

    /**
     * Returns null after printing the stack trace on any failure, including a malformed URL, so
     * callers must check for null.
     */
    static InputStream openStream(String urlString) {
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            inputStream= connection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e ) {
            e.printStackTrace();
        }

        return inputStream;
    }

    public static void getDirections(GeoPoint start, GeoPoint end, Context context, Handler handler) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog =  ProgressDialog.show(context, "", "Please wait for few seconds...", true, true);

        final DirectionsThread thread = new DirectionsThread(handler, context);
        thread.start();
    }

    public static void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
