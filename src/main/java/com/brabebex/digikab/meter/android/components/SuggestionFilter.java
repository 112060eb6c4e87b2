package com.brabebex.digikab.meter.android.components;

import android.widget.Filter;

import com.brabebex.digikab.meter.android.R;

import java.util.ArrayList;

class SuggestionFilter extends Filter {
    final SuggestionAdapter adapter;

    SuggestionFilter(SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Runs on the Filter worker thread. Null input, sent to clear the list, and the
     * current-location placeholder yield zero results without a request.
     */
    @Override
    protected FilterResults performFiltering(CharSequence incomingChars) {
        FilterResults filterResults = new FilterResults();
        if (incomingChars != null && !incomingChars.toString().equals(adapter.owner.getResources().getString(R.string.default_current_location_text))) {
            // Retrieve the autocomplete results.
            ArrayList<String> suggestions = adapter.owner.fetchPredictions(incomingChars.toString());
            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
        }
        return filterResults;
    }

    /**
     * Runs on the UI thread, so the adapter's list changes only here, where the list view reads
     * it. Results switch the text to the auto_complete color; with none, the list is emptied and
     * invalidated and the text goes back to white.
     */
    @Override
    protected void publishResults(CharSequence incomingChars, FilterResults results) {
        if (results != null && results.count > 0) {
            adapter.suggestions = (ArrayList<String>) results.values;
            adapter.notifyDataSetChanged();
            adapter.owner.setTextColor(adapter.owner.getResources().getColor(R.color.auto_complete));
        } else {
            adapter.suggestions = null;
            adapter.notifyDataSetInvalidated();
            adapter.owner.setTextColor(adapter.owner.getResources().getColor(R.color.white));
        }
    }
}
