/*
 * Receives revenue metrics for ReportSectionFragment. It hides the progress message, then redraws
 * the revenue chart with the returned series, or clears the chart when the result is null.
 */
package com.brabebex.digikab.meter.android;

import android.util.Log;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.MetricsDTO;

class RevenueMetricsCallback extends ResultCallback {
	
	final ReportSectionFragment fragment ;
	
	RevenueMetricsCallback(ReportSectionFragment fragment) {
		this.fragment = fragment ;
	}
	
	@Override
	public void onValue(Object value) {
		Log.d(ReportSectionFragment.TAG,"getRevenueMetrics result called") ;
    	// Once the fragment is detached nothing is touched, including the progress message.
    	if(fragment.isAdded()) {
    		if(fragment.progressBar != null)
    			fragment.progressBar.hideMessage();
	    	if(value != null) {
	    		MetricsDTO metrics = (MetricsDTO) value;
	    		// The series is kept on the fragment as well as drawn.
	    		fragment.revenueMetrics = metrics.getRevenueMetrics() ; 
	    		fragment.chartRenderer.showRevenue(fragment.revenueMetrics, fragment.getActivity());
	    		Log.d(ReportSectionFragment.TAG,metrics.getRevenueMetrics().toString()) ;
	    		
	    	} else {
	    		fragment.chartRenderer.clear();
	    	}		    	
    	}
    	
	}
	
}
