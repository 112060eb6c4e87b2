// Stands in for the maps services the app calls (Directions, Places autocomplete) and the fares catalog host (/export.xml).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapsServer {
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double CITY_SPEED_KMH = 30.0;
    private static final int MAX_PREDICTIONS = 5;

    private final HttpServer server;
    private final List<String[]> places = new ArrayList<>();
    private final byte[] catalog;

    private MapsServer() throws IOException {
        for (String line : new String(data("places.txt"), StandardCharsets.UTF_8).split("\n")) {
            String[] place = line.trim().split("\t");
            if (place.length == 2 && !line.startsWith("#")) places.add(place);
        }
        catalog = data("export.xml");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Requests here need no API key and any key parameter is ignored, whereas the real
        // Directions and Places Autocomplete services reject a request that lacks a valid key.
        server.createContext("/directions/json", exchange -> respond(exchange, "application/json", directions(query(exchange))));
        server.createContext("/place/autocomplete/json", exchange -> respond(exchange, "application/json", autocomplete(query(exchange))));
        server.createContext("/export.xml", exchange -> respond(exchange, "text/xml", catalog));
    }

    public static MapsServer start() throws IOException {
        MapsServer maps = new MapsServer();
        maps.server.start();
        return maps;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A route from origin to destination: great-circle distance, time at city speed, the two points as polyline. */
    private byte[] directions(Map<String, String> query) {
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        if (from == null || to == null) {
            return "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}".getBytes(StandardCharsets.UTF_8);
        }
        // Distance here is the straight great-circle distance, and the time assumes a steady 30
        // km/h, unlike the Directions API, which measures and times the route along roads.
        double km = greatCircleKm(from, to);
        long minutes = Math.max(1, Math.round(km / CITY_SPEED_KMH * 60));
        String duration = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                : (minutes / 60) + (minutes < 120 ? " hour " : " hours ") + (minutes % 60) + " mins";
        // The polyline holds only the two end points, whereas the Directions API encodes the road
        // geometry of the route.
        String polyline = encode(new double[][]{from, to});
        String json = String.format(Locale.US, "{\"routes\":[{\"legs\":[{"
                        + "\"distance\":{\"text\":\"%.1f km\",\"value\":%d},\"duration\":{\"text\":\"%s\",\"value\":%d},"
                        + "\"start_location\":{\"lat\":%f,\"lng\":%f},\"end_location\":{\"lat\":%f,\"lng\":%f}}],"
                        + "\"overview_polyline\":{\"points\":\"%s\"}}],\"status\":\"OK\"}",
                km, Math.round(km * 1000), duration, minutes * 60, from[0], from[1], to[0], to[1], escape(polyline));
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /** Places from the list whose name or a word of it starts with the input, of the kind the types ask for. */
    private byte[] autocomplete(Map<String, String> query) {
        String input = query.containsKey("input") ? query.get("input").trim().toLowerCase(Locale.US) : "";
        String types = query.containsKey("types") ? query.get("types") : "";
        StringBuilder json = new StringBuilder("{\"predictions\":[");
        int count = 0;
        // Predictions come only from the bundled places list, matched on the start of the name or
        // of a word in it, unlike Places Autocomplete, which searches its own place database.
        for (String[] place : places) {
            String name = place[1].toLowerCase(Locale.US);
            boolean kind = types.equals("(cities)") ? place[0].equals("city")
                    : types.equals("establishment") ? place[0].equals("establishment")
                    : !types.equals("geocode") || !place[0].equals("establishment");
            if (!input.isEmpty() && kind && count < MAX_PREDICTIONS
                    && (name.startsWith(input) || name.contains(" " + input) || name.contains("," + input))) {
                json.append(count++ == 0 ? "" : ",").append("{\"description\":\"").append(escape(place[1]))
                        .append("\",\"types\":[\"").append(place[0].equals("city") ? "locality" : place[0]).append("\"]}");
            }
        }
        json.append("],\"status\":\"").append(count == 0 ? "ZERO_RESULTS" : "OK").append("\"}");
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    static double greatCircleKm(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Encoded polyline: per point, lat and lng deltas in 1e-5 degrees, zigzag-coded, 5-bit chunks offset by 63. */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static double[] latLng(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void respond(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A data file shipped next to this class (on the test class path). */
    private static byte[] data(String name) throws IOException {
        try (InputStream stream = MapsServer.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) out.write(buffer, 0, read);
            return out.toByteArray();
        }
    }
}
