/*
 * Autocomplete text field that queries a places-autocomplete web service and lists the returned
 * place descriptions. Each keystroke clears the current suggestions and reschedules a
 * DelayedFilter 500 ms later, so only a pause in typing starts a search. That search goes through
 * SuggestionAdapter's SuggestionFilter, which calls fetchPredictions on the filter's worker
 * thread. An optional ProgressListener is told when each request starts and ends.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ProgressListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlacesAutoCompleteTextView extends AutoCompleteTextView {
    public static String TYPE_CITIES = "(cities)";
    public static String TYPE_GEOCODE = "geocode";
    public static String TYPE_ESTABLISHMENT = "establishment";
    /**
     * The log tag is the adapter's class name, so entries from this view appear under that name.
     */
    private static final String TAG = SuggestionAdapter.class.getSimpleName();
    private String apiKey = "YOUR_PLACES_API_KEY";
    /**
     * Created on the thread that builds the view, usually the UI thread; it holds at most one
     * pending search at a time.
     */
    private Handler handler = new Handler();
    private Runnable pendingSearch;
    private ProgressListener listener;
    /**
     * Sent unencoded as the types query parameter; subclasses replace this default in their
     * constructors.
     */
    public String searchTypes = TYPE_CITIES;

    public PlacesAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(3); // min characters to trigger auto complete
        // The adapter keeps this view as its owner so its filter can reach fetchPredictions and
        // change the text color.
        setAdapter(new SuggestionAdapter(this, getContext(), R.layout.autocomplete_dropdown_item));
    }

    public void setType(String type) {
        searchTypes = type;
    }

    public void setOnAutoCompleteListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        int threshold = getThreshold();
        // Filtering with null makes SuggestionFilter return empty results, which clears the
        // dropdown while the user is still typing.
        performSuperFiltering(null, keyCode);
        // Cancelling the earlier runnable before posting a new one debounces input. If "Pune" is
        // typed quickly, only the runnable for "Pune" survives. It runs 500 ms after the last key
        // and filters because its length 4 is above the threshold 3, whereas "Pun" alone would
        // not.
        handler.removeCallbacks(pendingSearch);
        pendingSearch = new DelayedFilter(this, text, threshold, keyCode);
        handler.postDelayed(pendingSearch, 500L);
    }

    // only needs to be called within the delayed filter. Internal use only
    final void performSuperFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    final ArrayList<String> fetchPredictions(String s) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // Obtain the list of address from google maps
            Log.d(TAG, "executing autocomplete search");
            // Each onStart is matched by one onFinish. The catch blocks report it while no
            // connection exists, and the finally block reports it once one does.
            if (listener != null) listener.onStart();
            StringBuilder url = new StringBuilder();
            // The endpoint can be overridden through the digikab.places.url system property; the
            // query parameters are appended after it.
            url.append(System.getProperty("digikab.places.url", "https://maps.googleapis.com/maps/api/place/autocomplete/json"));
            url.append("?key=").append(this.apiKey);
            url.append("&types=").append(searchTypes);
            url.append("&sensor=true");
            // Only the user's input is URL-encoded as UTF-8. An encoding failure is an
            // IOException, caught below before any connection exists.
            url.append("&input=").append(URLEncoder.encode(s, "utf8"));
            URL googleUrl = new URL(url.toString());
            conn = (HttpURLConnection) googleUrl.openConnection();
            // getInputStream sends the request and throws IOException on a connection failure or
            // an HTTP error status.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error processing Places API URL", e);
            if (listener != null) listener.onFinish();
            // A null return means no predictions could be fetched.
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error connecting to Places API", e);
            // Once a connection exists, the finally block reports the finish.
            if (listener != null && conn == null) listener.onFinish();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
                if (listener != null) listener.onFinish();
            }
        }
        // Stays null if the body is not a JSON object with a predictions array. If a later entry
        // lacks a description, the entries already added are returned.
        ArrayList<String> resultList = null;
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonResponse = new JSONObject(jsonResults.toString());
            JSONArray predictions = jsonResponse.getJSONArray("predictions");
            // Extract the Place description from the results
            resultList = new ArrayList<>(predictions.length());
            for (int i = 0; i < predictions.length(); i++) {
                resultList.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot process JSON results", e);
        }
        return resultList;
    }
}
