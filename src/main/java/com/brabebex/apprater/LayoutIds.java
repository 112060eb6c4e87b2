/*
 * Exposes the rating layout's resource id as a library constant.
 */
package com.brabebex.apprater;

public final class LayoutIds {
	public final static int rating_activity;
	static {
		rating_activity = R.layout.rating_activity;
	}
    
}
