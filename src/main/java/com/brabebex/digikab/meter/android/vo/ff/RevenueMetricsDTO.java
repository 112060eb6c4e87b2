/*
 * One point of a revenue series: a preformatted date string and a float revenue, held in
 * MetricsDTO's list.
 */
package com.brabebex.digikab.meter.android.vo.ff;

/**
 * Revenue for one date.
 */
public class RevenueMetricsDTO {
	private String formattedDate;
	private float revenue;
	
	public String getFormattedDate() {
		return formattedDate;
	}
	public void setFormattedDate(String formattedDate) {
		this.formattedDate = formattedDate;
	}
	public float getRevenue() {
		return revenue;
	}
	public void setRevenue(float revenue) {
		this.revenue = revenue;
	}
}
