/*
 * Map fragment that, once its activity exists, takes the GoogleMap of the R.id.map fragment and
 * enables the my-location layer. When both AppSettings.startAddress and AppSettings.endAddress are
 * set, it gets a route between them. The route comes either from a new directions request or from
 * AppSettings.directions, and in both cases it is handed to RouteHandler, which holds this
 * fragment. addStartMarker and addEndMarker put yellow and red markers on that same map, each
 * titled with its coordinates.
 */
package com.brabebex.digikab.meter.android;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.location.AddressLookup;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;

/**
 * Draws the route between startAddress and endAddress on the R.id.map
 * fragment.
 */
public class FareMapViewFragment extends SupportMapFragment {
	static final String TAG = FareMapViewActivity.class.getSimpleName();

	GoogleMap map;
    /**
     * Receives the directions result; the same handler is used for fresh requests and for cached
     * routes.
     */
    private final Handler handler = new RouteHandler(this);
    private static boolean isHoneycombPlus = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showRoute();
    }

    private void showRoute() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Looks up R.id.map in the activity's fragment manager rather than using this fragment
            // directly. getMap returns null when the map cannot be created, which the next check
            // handles.
            map = ((SupportMapFragment) activity.
                    getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            if (map == null) {
                Toast.makeText(activity, "Unknown error. Map cannot be initialized.", Toast.LENGTH_SHORT).show();
            } else {
                map.setMyLocationEnabled(true);
                if (AppSettings.startAddress != null && AppSettings.endAddress != null) {
                    // GeoPoint takes microdegrees, so degrees are scaled by 1E6 and truncated to
                    // int. Example: latitude 52.5 becomes 52500000, and longitude -0.25 becomes
                    // -250000.
                    GeoPoint currentPosition = new GeoPoint((int) (AppSettings.startAddress.getLatitude() * 1E6), (int) (AppSettings.startAddress.getLongitude() * 1E6));
                    GeoPoint destination = new GeoPoint((int) (AppSettings.endAddress.getLatitude() * 1E6), (int) (AppSettings.endAddress.getLongitude() * 1E6));

                    // A route already fetched for the fare results is passed straight to
                    // handleMessage on this thread, skipping the directions request.
                    if (AppSettings.directions == null) {
                        AddressLookup.getDirections(currentPosition, destination, activity, handler);
                    } else {
                        Message msg = new Message();
                        msg.obj = AppSettings.directions;
                        handler.handleMessage(msg);
                    }
                }
            }
        }
	}
	
    /**
     * Yellow marks the start point; drawing is shared with addEndMarker through addMarker.
     */
    final void addStartMarker(LatLng startPosition) {
        Log.d(TAG, "addStartPositionMarker() called");

        addMarker(startPosition, BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
    }

    final void addEndMarker(LatLng endPosition) {
        Log.d(TAG, "addLastPositionMarker() called");

        addMarker(endPosition, BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
    }

    /**
     * Titles the marker with the raw coordinates, e.g. "Lat: 52.5, Lng: -0.25". It relies on map
     * being non-null, which holds only after showRoute obtained it.
     */
    private Marker addMarker(LatLng point, BitmapDescriptor icon) {
        Log.d(TAG, "addPositionMarker() called");
        Log.d(TAG, "addPositionMarker(): LatLng converted to string: " + point.toString());
        String title = "Lat: " + point.latitude + ", Lng: " + point.longitude;

		MarkerOptions options = new MarkerOptions().position(point).title(title).icon(icon);
        return map.addMarker(options);
    }
    
}
