/*
 * Draws a route on FareMapViewFragment's map from the Directions in msg.obj. It adds a red
 * geodesic polyline of width 5 for each pair of consecutive points, fits the camera to the first
 * and last points, and adds start and end markers. A missing map or message object shows a toast
 * and stops.
 */
package com.brabebex.digikab.meter.android;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import org.route.directions.model.Directions;

class RouteHandler extends Handler {
    final FareMapViewFragment fragment;

    RouteHandler(FareMapViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d(FareMapViewFragment.TAG, "msg=" + msg);
        if (fragment.map == null || msg.obj == null) {
            // Unknown error.
            FragmentActivity activity = fragment.getActivity();
            // The toast is skipped when the fragment has no activity.
            if (activity != null) {
                Toast.makeText(activity, "Unknown error. Map object not found.",
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Directions directions = (Directions) msg.obj;

        List<LatLng> lsPoint = directions.points;

        // n points give n-1 segments; for example, 4 points draw 3 segments, and 0 or 1 point draw
        // none.
        for (int i = 0; i < lsPoint.size() - 1; i++) {
            LatLng startPoint = lsPoint.get(i);
            LatLng endPoint = lsPoint.get(i + 1);
            fragment.map.addPolyline(new PolylineOptions()
                    .add(startPoint, endPoint).width(5.0F)
                    .color(Color.RED).geodesic(true));
        }

        // No route found: nothing to fit the camera to.
        if (lsPoint.isEmpty()) {
            return;
        }
        final LatLng startPoint = lsPoint.get(0);
        // Bounds use only the first and last points, so parts of a route that bend outside that
        // box can fall off screen.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startPoint);
        final LatLng endPoint = lsPoint.get(lsPoint.size() - 1);
        builder.include(endPoint);
        final LatLngBounds bounds = builder.build();
        // Camera moves and markers happen only while the fragment has a view; otherwise the
        // polylines are drawn without a camera fit.
        if (fragment.getView() != null) {
            // Takes an explicit 300 by 300 pixel size with 20 pixels of padding instead of the map
            // view's measured size.
            fragment.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300, 300,
                    20));
            fragment.addStartMarker(startPoint);
            fragment.addEndMarker(endPoint);
        }
        else {
            Log.d(FareMapViewFragment.TAG, "Map size should not be 0. " +
                    "Most likely, layout has not yet occured for the map view.");
        }

    }
}
