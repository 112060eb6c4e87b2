/*
 * Adapts FareRecord objects to two-line rows. A recycled row is reused, otherwise the given layout
 * is inflated, and that layout must contain android.R.id.text1 and text2 views.
 */
package com.brabebex.digikab.meter.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.vo.FareRecord;

import java.util.List;

/**
 * Shows a service's provider and base fare; each row is tagged with its FareRecord.
 */
public class FareRecordAdapter extends ArrayAdapter<FareRecord> {
	private final int layoutResId;

	public FareRecordAdapter(Context context, int layoutResId, List<FareRecord> records) {
		super(context, layoutResId, records);
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		// Take fareUnit "`", minFare "50", minDistance "2", distanceUnit "Km" and farePerUnit
		// "12": the second line reads "` 50 for 2 Km, then 12 per Km". Null fields print as
		// "null".
		FareRecord record = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(record.serviceProvider);
		((TextView) row.findViewById(android.R.id.text2)).setText(record.fareUnit + " " + record.minFare
				+ " for " + record.minDistance + " " + record.distanceUnit + ", then " + record.farePerUnit
				+ " per " + record.distanceUnit);
		// Lets click handlers get the FareRecord back from the row view without an index lookup.
		row.setTag(record);
		return row;
	}
}
