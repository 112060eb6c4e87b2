/*
 * Exposes the FeatureItemView attribute array from R.styleable through a public holder class.
 */
package com.brabebex.digikab.meter.android;

/**
 * Set in a static block, so these are not compile-time constants. Each array holds attr ids sorted
 * ascending, as obtainStyledAttributes needs.
 */
public final class Styleables {
	public final static int[] FeatureItemView;
	static {
		FeatureItemView = R.styleable.FeatureItemView;
	}
}
