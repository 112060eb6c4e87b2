// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps markers, polylines and camera bounds in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private LatLngBounds cameraBounds;

    /**
     * Empty here; the library shows or hides the my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    public Marker addMarker(MarkerOptions options) {
        // The marker keeps none of the options, unlike the library's.
        Marker marker = new Marker();
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }
}
