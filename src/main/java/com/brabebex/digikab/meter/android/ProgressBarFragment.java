/*
 * Fragment that shows a progress animation and a message whose text comes from the host activity,
 * which must implement LabelProvider. onAttach stores the host, onCreateView reads its label once,
 * and onDetach drops the reference.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ProgressBarFragment extends Fragment {
    
    @SuppressWarnings("unused")
    private static final String TAG = ProgressBarFragment.class.getSimpleName();

	private LabelProvider listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_progress_bar, container, false);
		TextView msgTxt = (TextView) rootView.findViewById(R.id.message_txt);
		if (msgTxt != null && listener != null) {
			// The label is read only here, so a later label change shows only after the view is
			// created again.
			msgTxt.setText(listener.getLabel());
		}
		return rootView;
	}
	
    /**
     * Calls getView without a null check, so it must run between onCreateView and the destruction
     * of the view.
     */
    public void setProgressVisible(boolean visible) {
		if (visible) {
    	    getView().findViewById(R.id.progress_bar_anim).setVisibility(View.VISIBLE);
    	} else {
    	    getView().findViewById(R.id.progress_bar_anim).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Toggles the whole root view and does nothing when there is no view.
     */
    public void showMessage() {
    	View v = getView();
    	if (v != null)
    		v.setVisibility(View.VISIBLE);
    }
    
    public void hideMessage() {
    	if (getView() != null)
    		getView().setVisibility(View.GONE);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    try {
	        // A host that does not implement LabelProvider fails at attach time with a
	        // ClassCastException naming the host.
	        listener = (LabelProvider) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	        		+ " must implement OnFragmentInteractionListener");
	    }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

}
