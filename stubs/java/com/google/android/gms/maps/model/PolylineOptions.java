// Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions (setters under their shrunk name a).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10.0F;
    private int color = 0xff000000;
    private boolean geodesic;

    /** add. */
    public PolylineOptions a(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    /** width. */
    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    /** color. */
    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }

    /** geodesic. */
    public PolylineOptions a(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
