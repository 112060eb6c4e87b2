/*
 * Drives the Reports screen end to end. It signs a driver up, creates two trips through ServiceApi
 * and opens Reports from MyActivity's menu. It then reads the first pager page's metric boxes and
 * chart. Each step waits for background results with await. Before each toggle it blanks the value
 * it checks, so the next wait can only pass on a fresh result.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A driver with today's trips opens Reports from the menu: the boxes show distance and revenue
 * of the chosen period, the toggles switch the period and the chart plots revenue per day.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest extends UiJobs {

	@Test
	public void metricsBoxesTogglesAndChart() throws Exception {
		signUp("jon@cab.example", "secret1");
		// A one-element array, because the anonymous callback cannot assign a local; every
		// createTrip answer counts one.
		final int[] created = new int[1];
		ResultCallback count = new ResultCallback() {
			@Override
			public void onValue(Object value) {
				created[0]++;
			}
		};
		Location at = new Location("gps");
		ServiceApi.createTrip("cab-7", at, at, "1 Main St", "9 Hill Rd", 5.0f, 12.5f, 130f, 1.0f, 0.5f, null, null, count);
		ServiceApi.createTrip("cab-7", at, at, "9 Hill Rd", "1 Main St", 5.0f, 12.5f, 130f, 1.0f, 0.5f, null, null, count);
		// Both trips must be stored before Reports opens, or the first load could miss one.
		await(() -> created[0] == 2);

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().visible().get();
		assertTrue(shadowOf(my).clickMenuItem(R.id.menu_reports));
		ReportsActivity reports = open(ReportsActivity.class, next(my));
		// The tag is the one a FragmentPagerAdapter gives its pages; ":0" is the first page.
		View page = reports.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		TextView distance = (TextView) page.findViewById(R.id.distance_metrics_box).findViewById(R.id.value_txt);
		TextView revenue = (TextView) page.findViewById(R.id.revenue_metrics_box).findViewById(R.id.value_txt);
		LineChart chart = (LineChart) page.findViewById(R.id.chart);
		// The spinner shows while the metrics are still loading, before any await lets background
		// work finish.
		assertEquals(View.VISIBLE, page.findViewById(R.id.progress_bar_anim).getVisibility());
		// 10.0 is the two trips' distances, 5.0 each.
		await(() -> distance.getText().toString().startsWith("10.0"));
		assertTrue(revenue.getText().toString().endsWith(" 28.0"));
		// Both trips fall on today, so the chart holds a single per-day entry.
		await(() -> chart.getData() != null && chart.getData().dataSet.entries.size() == 1);

		// Each toggle picks its period: today's trips are in every period.
		ViewGroup periods = (ViewGroup) page.findViewById(R.id.mstb_standard);
		// Blanked first, so the wait below passes only once the toggle has reloaded the box, not
		// on the old value.
		distance.setText("");
		periods.getChildAt(0).performClick();
		await(() -> distance.getText().toString().startsWith("10.0"));
		ViewGroup revenuePeriods = (ViewGroup) page.findViewById(R.id.mstb_revenue);
		// Cleared for the same reason: only a reload after the click can make the chart's data
		// non-null again.
		chart.setData(null);
		revenuePeriods.getChildAt(0).performClick();
		await(() -> chart.getData() != null && chart.getData().dataSet.entries.size() == 1);
	}
}
