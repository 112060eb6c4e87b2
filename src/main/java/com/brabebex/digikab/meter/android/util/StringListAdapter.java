/*
 * Shows each string of the list as a row inflated from the given layout. The layout's root must be
 * a TextView, since getView casts the row to one, and the context must be an Activity for the
 * inflater cast. Recycled rows are reused and only their text is replaced.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter<String> {
	private final ArrayList<String> items;
	private final int layoutResId;
	private final Context context;

	public StringListAdapter(Context context, int layoutResourceId, ArrayList<String> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = items.get(position);

		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);
			if(row != null){
				row.setTag(items.get(position));
			}
		}

		((TextView) row).setText(item);

		return row;
	}
}
