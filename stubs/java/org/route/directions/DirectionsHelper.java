// Stand-in for the directions library's request builder and reply parser.
package org.route.directions;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;
import org.route.directions.model.Directions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class DirectionsHelper {
    private DirectionsHelper() {
    }

    /** The Directions request URL from one coordinate pair to another; base URL from digikab.directions.url. */
    public static String getUrl(double fromLat, double fromLng, double toLat, double toLng) {
        String base = System.getProperty("digikab.directions.url", "https://maps.googleapis.com/maps/api/directions/json");
        return String.format(Locale.US, "%s?origin=%f,%f&destination=%f,%f&sensor=false&units=metric&mode=driving",
                base, fromLat, fromLng, toLat, toLng);
    }

    /** Parses a Directions reply; without a route the result's distance text stays null. */
    public static Directions parse(InputStream in) {
        Directions directions = new Directions();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            JSONObject route = new JSONObject(out.toString("UTF-8")).getJSONArray("routes").getJSONObject(0);
            JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
            directions.duration = leg.getJSONObject("duration").getString("text");
            decode(route.getJSONObject("overview_polyline").getString("points"), directions);
            directions.distance = leg.getJSONObject("distance").getString("text");
        } catch (IOException | JSONException e) {
            directions.points.clear();
        }
        return directions;
    }

    /** Encoded polyline: per point, lat and lng deltas in 1e-5 degrees, zigzag-coded, 5-bit chunks offset by 63. */
    private static void decode(String encoded, Directions directions) {
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lng += value[1];
            directions.points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
    }
}
