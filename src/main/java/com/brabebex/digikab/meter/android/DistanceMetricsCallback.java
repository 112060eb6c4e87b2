/*
 * Receives the distance and fare metrics fetched for ReportSectionFragment and writes them into
 * its metric views.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.MetricsDTO;

class DistanceMetricsCallback extends ResultCallback {
	
	final ReportSectionFragment fragment ;
	
	DistanceMetricsCallback(ReportSectionFragment fragment) {
		this.fragment = fragment ;
	}
	
	@Override
	public void onValue(Object value) {
    	if(value != null) {
    		MetricsDTO metrics = (MetricsDTO) value;
    		// Values are written only while the fragment is attached to its activity.
    		if(fragment.isAdded())
    			fragment.updateMetricsView(metrics.getDistance(), metrics.getFare());
    	} else {
    		// A null result shows zero distance and zero fare.
    		fragment.updateMetricsView(0,0);
    	}	
	}
	
}
