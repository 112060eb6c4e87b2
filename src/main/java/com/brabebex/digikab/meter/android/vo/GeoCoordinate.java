/*
 * Mutable value object with two public double fields and no methods or checks.
 */
package com.brabebex.digikab.meter.android.vo;

/**
 * Plain longitude and latitude pair. Both stay 0.0 until assigned.
 */
public class GeoCoordinate {
	public double longitude; 
	public double latitude;
}
