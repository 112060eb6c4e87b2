/*
 * Holds the ids of the rating layout's three buttons: rate, later and feedback.
 */
package com.brabebex.apprater;

public final class ViewIds {
	public final static int i_love_it;
	public final static int maybe_later;
	public final static int needs_work;
	static {
    	i_love_it = R.id.i_love_it;
    	maybe_later = R.id.maybe_later;
    	needs_work = R.id.needs_work;
    }
}
