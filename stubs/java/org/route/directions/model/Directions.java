// Stand-in for the directions library's Directions: distance, duration, route points.
package org.route.directions.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Directions {
    /** Distance text, e.g. "4.2 km"; null when no route was found. */
    public String distance;
    /** Duration text, e.g. "9 mins". */
    public String duration;
    public List<LatLng> points = new ArrayList<>();
}
