/*
 * Plain holder of four strings with no logic.
 */
package com.brabebex.digikab.meter.android.vo;

public class DetailsRecord {
	
	public String label;
	public String detail;
	public String note;
	public String extra;

}
