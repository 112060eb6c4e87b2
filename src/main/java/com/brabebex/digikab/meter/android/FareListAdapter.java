/*
 * Renders DetailsRecord rows with the faretextview layout. Detail, note and label fill the
 * provider, company and fare texts, and a non-empty extra shows a call button wired to
 * CallContactListener. Recycled rows arrive through convertView, so every field and visibility is
 * set again on each bind.
 */
package com.brabebex.digikab.meter.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.vo.DetailsRecord;

import java.util.ArrayList;

class FareListAdapter extends ArrayAdapter<DetailsRecord> {
    final FareResultsFragment fragment;
    /**
     * Refers to the same list passed to the superclass, so get(position) reads the data the
     * adapter displays.
     */
    private final ArrayList<DetailsRecord> fares;

    /**
     * items is a raw list and must hold only DetailsRecord elements, or the read in getView fails
     * its cast.
     */
    public FareListAdapter(FareResultsFragment fragment, Context context, int id, ArrayList items) {
        super(context, id, items);
        this.fragment = fragment;
        fares = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) fragment.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root parameters from XML are not applied.
            v = vi.inflate(R.layout.faretextview, null);
        }
        DetailsRecord vo = fares.get(position);
        if (vo != null) {
            TextView spTxt = (TextView) v
                    .findViewById(R.id.serviceProvider);
            TextView cnTxt = (TextView) v
                    .findViewById(R.id.companyNameText);
            TextView fareTxt = (TextView) v
                    .findViewById(R.id.fareText);
            ImageButton callBtn = (ImageButton) v.findViewById(R.id.callContactBtn);

            // Each view is null-checked, so a layout lacking one of them still renders the rest.
            if (spTxt != null) {
                spTxt.setText(vo.detail);
            }
            if (cnTxt != null) {
                // Visibility is set in both branches because a recycled row may carry GONE from an
                // earlier record.
                if (vo.note != null) {
                    cnTxt.setText(vo.note);
                    cnTxt.setVisibility(View.VISIBLE);
                } else
                    cnTxt.setVisibility(View.GONE);
            }

            if (fareTxt != null) {
                fareTxt.setText(vo.label);
            }

            if (callBtn != null) {
                // Both null and "" hide the button. A new listener is attached on every bind, so a
                // recycled row calls the number of its current record.
                if (vo.extra != null && !vo.extra.equals("")) {
                    callBtn.setVisibility(View.VISIBLE);
                    callBtn.setOnClickListener(new CallContactListener(this, vo));
                } else {
                    callBtn.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }
}
