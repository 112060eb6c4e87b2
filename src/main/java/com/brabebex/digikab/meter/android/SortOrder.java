/*
 * Three sort states: none, ordered or unordered.
 */
package com.brabebex.digikab.meter.android;

enum SortOrder {

	NONE,
	ORDERED,
	UNORDERED;
	
}
