/*
 * Group-click handler that consumes every group tap without acting on it, so taps never expand or
 * collapse a group.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;
import android.widget.ExpandableListView;

final class NoOpGroupClickListener implements ExpandableListView.OnGroupClickListener {
	
	NoOpGroupClickListener() {
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true ;
	}
}
