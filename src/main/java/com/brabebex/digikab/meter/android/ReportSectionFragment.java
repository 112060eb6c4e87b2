/*
 * Reports section that shows distance and revenue metrics. Two multi-state toggles select a
 * duration, and each change fetches stats through ServiceApi. Result callbacks then write numbers
 * into text views or feed the revenue chart. onCreateView must run before onResume, because it
 * wires the toggles and loads the duration arrays that onResume and the toggle listeners index
 * into. The progress bar child fragment may be absent, and each use in this fragment checks for
 * it.
 */
package com.brabebex.digikab.meter.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.components.RevenueChartDisplay;
import com.brabebex.digikab.meter.android.components.RevenueChartPresenter;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Account;
import com.brabebex.digikab.meter.android.vo.ff.RevenueMetricsDTO;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

public class ReportSectionFragment extends Fragment {
	
	/**
	 * Log tag shared with the result callbacks and toggle listeners.
	 */
	static final String TAG = ReportSectionFragment.class.getSimpleName();

	private MultiStateToggleButton standardToggle;
	private TextView distanceValueView;
	private MultiStateToggleButton revenueToggle;
	private TextView revenueValueView;

	private LineChart chart ;
	/**
	 * Duration keys loaded from string arrays in onCreateView; a toggle position must be a valid
	 * index into its matching array.
	 */
	String[] revenueToggleValues ;
	String[] standardToggleValues ;

	/**
	 * Looked up in onCreateView and may be null, so it is checked before each use.
	 */
	ProgressBarFragment progressBar ;

	
	/**
	 * Created only when the layout has a chart and the fragment is attached;
	 * RevenueMetricsCallback draws and clears through it.
	 */
	RevenueChartDisplay chartRenderer;
	
	/**
	 * Last revenue series received, stored here by RevenueMetricsCallback.
	 */
	ArrayList<RevenueMetricsDTO> revenueMetrics ;

	public ReportSectionFragment() {
	}

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ReportSectionFragment newInstance(int sectionNumber) {
		// The section number travels in the arguments bundle, so it survives when the system
		// recreates the fragment.
		ReportSectionFragment fragment = new ReportSectionFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	void loadRevenueMetrics(String duration)  {
		// The progress message is shown before the request, and RevenueMetricsCallback hides it
		// when the result arrives.
		if(progressBar!= null)
			progressBar.showMessage();
		Log.d(TAG,"getRevenueMetrics called") ; 
		// Each call binds a new callback to this fragment; duration comes from
		// revenueToggleValues.
		ServiceApi.fetchRevenueStats(duration,new RevenueMetricsCallback(this));
	}

	void loadDistanceMetrics(String duration)  {
		// Unlike the revenue fetch, no progress message is shown; DistanceMetricsCallback passes
		// the result to updateMetricsView.
		ServiceApi.fetchAccountStats(duration,new DistanceMetricsCallback(this));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		Log.d(TAG,"onCreateView called") ;
		View reportView = inflater.inflate(R.layout.fragment_reports, container, false);

		// Both arrays are read before the toggles get listeners, because those listeners index
		// into them by position.
		standardToggleValues = getResources().getStringArray(R.array.standard_metrics_toggle_array);
		revenueToggleValues = getResources().getStringArray(R.array.revenue_metrics_toggle_array);
		
		// Both metric boxes reuse the title_txt and value_txt ids, so each lookup is scoped to its
		// own box view.
		View distanceView = reportView.findViewById(R.id.distance_metrics_box) ;
		TextView distanceTitle = (TextView)distanceView.findViewById(R.id.title_txt) ;
		distanceTitle.setText("DISTANCE") ;
		distanceValueView = (TextView)distanceView.findViewById(R.id.value_txt) ;

		View revenueView = reportView.findViewById(R.id.revenue_metrics_box) ;
		TextView revenueTitle = (TextView)revenueView.findViewById(R.id.title_txt) ;
		revenueTitle.setText("REVENUE") ;

		revenueValueView = (TextView)revenueView.findViewById(R.id.value_txt) ;

		standardToggle = (MultiStateToggleButton) reportView.findViewById(R.id.mstb_standard);
		standardToggle.setOnValueChangedListener(new StandardToggleListener(this));
		
		revenueToggle = (MultiStateToggleButton) reportView.findViewById(R.id.mstb_revenue);
		revenueToggle.setOnValueChangedListener(new RevenueToggleListener(this));

		chart = (LineChart) reportView.findViewById(R.id.chart);
		// The chart starts with an empty series until the first revenue result arrives.
		if (chart != null) {
			if(isAdded())  {
				chartRenderer = new RevenueChartPresenter(chart,getActivity()) ;
				chartRenderer.showRevenue(new ArrayList<RevenueMetricsDTO>(), getActivity()) ;
			}
		}
		// The progress bar is a child fragment, so it is found through the child fragment manager
		// rather than by a view lookup.
		progressBar = (ProgressBarFragment) getChildFragmentManager().findFragmentById(R.id.progress_bar);
		if(progressBar != null) {
			progressBar.setProgressVisible(true);
		}		
		return reportView;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Accounts for which isActiveAccount2 holds start both toggles at position 1; others start
		// at the last position. For example, a 4-entry array starts at 3.
		if(AppSettings.isActiveAccount2()) {
			standardToggle.setValue(1);
			revenueToggle.setValue(1);
		} else {
			standardToggle.setValue(standardToggleValues.length-1);
			revenueToggle.setValue(revenueToggleValues.length-1);
		}
	}
	
	/**
	 * Nothing is updated without a stored account, since the units come from it. For example, 12.5
	 * with unit km shows "12.5 km", and a fare of 30 with unit $ shows "$ 30.0".
	 */
	public void updateMetricsView(float distanceValue,float revenueValue) {
		Account account = AppSettings.getAccount() ;
		if(account != null) {
			distanceValueView.setText(distanceValue + " " + account.getDistanceUnit()) ;
			revenueValueView.setText(account.getFareUnit() + " " +  revenueValue);
		} 
	}

}
