// Stand-in for the directions library's Directions under its shrunk name org.a.a.a.b: distance, duration, route points.
package org.a.a.a;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class b {
    /** Distance text, e.g. "4.2 km"; null when no route was found. */
    public String c;
    /** Duration text, e.g. "9 mins". */
    public String d;
    public List<LatLng> points = new ArrayList<>();
}
