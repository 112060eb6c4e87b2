/*
 * Declares a single method through which implementers supply a display label.
 */
package com.brabebex.digikab.meter.android;

public interface LabelProvider {

	String getLabel();

}
