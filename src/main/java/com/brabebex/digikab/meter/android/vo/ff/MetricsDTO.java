/*
 * Bean holding a list of RevenueMetricsDTO and two float totals. The getter returns the stored
 * ArrayList itself, so callers that modify it change this object. distance and fare start at 0,
 * and revenueMetrics starts null.
 */
package com.brabebex.digikab.meter.android.vo.ff;

import java.util.ArrayList;

/**
 * Report metrics for a period: revenue per date and the distance and fare totals.
 */
public class MetricsDTO {
	private ArrayList<RevenueMetricsDTO> revenueMetrics;
	private float distance;
	private float fare;
	
	public ArrayList<RevenueMetricsDTO> getRevenueMetrics() {
		return revenueMetrics;
	}
	public void setRevenueMetrics(ArrayList<RevenueMetricsDTO> revenueMetrics) {
		this.revenueMetrics = revenueMetrics;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getFare() {
		return fare;
	}
	public void setFare(float fare) {
		this.fare = fare;
	}
}
