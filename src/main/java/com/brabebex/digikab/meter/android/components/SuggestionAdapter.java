/*
 * Dropdown adapter that serves items from its own suggestions list instead of ArrayAdapter's
 * storage, and hands out a SuggestionFilter that fills that list.
 */
package com.brabebex.digikab.meter.android.components;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Adapter to interact with the auto complete query
 */
class SuggestionAdapter extends ArrayAdapter implements Filterable {
    final PlacesAutoCompleteTextView owner;
    /**
     * Replaced wholesale by SuggestionFilter on the UI thread, and set to null when a search has
     * no results; getCount then reports 0.
     */
    ArrayList<String> suggestions = new ArrayList<>();

    public SuggestionAdapter(PlacesAutoCompleteTextView view, Context context, int resource) {
        super(context, resource);
        this.owner = view;
    }

    @Override
    public int getCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    @Override
    public Object getItem(int index) {
        return getSuggestion(index);
    }

    public String getSuggestion(int index) {
        return suggestions == null ? null : suggestions.get(index);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter, but every one writes into this same adapter.
        return new SuggestionFilter(this);
    }
}
