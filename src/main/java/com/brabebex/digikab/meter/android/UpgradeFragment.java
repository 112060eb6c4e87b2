/*
 * Shows an upgrade button only when the account is not active. A press notifies the host activity
 * and then opens BillingActivity. onAttach casts the host to UpgradeFragmentListener and onDetach
 * drops it, so notifications reach the host only while the fragment is attached.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.splunk.mint.Mint;

public class UpgradeFragment extends Fragment {
	private static final String TAG = UpgradeFragment.class.getSimpleName();

	private UpgradeFragmentListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
		
		// For active accounts the view is still returned but set to GONE, so it takes no space and
		// no click listener is wired.
		if (!AppSettings.isActiveAccount2()){
			view.setVisibility(View.VISIBLE);
			Button upgradeButton = (Button) view.findViewById(R.id.upgrade_btn);
			upgradeButton.setOnClickListener(new UpgradeClickListener(this));
		}
		else{
			view.setVisibility(View.GONE);
		}
		
		return view;
	}

	public void onUpgradePressed(View v) {
		Mint.leaveBreadcrumb(TAG + "-onUpgradePressed");
		
        if (listener != null) {
            listener.onUpgradeFragmentInteraction(v);
        }
        
        // getActivity() returns null once the fragment is detached, so the billing screen is
        // started only while attached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
        	Intent i = new Intent(activity, BillingActivity.class);
            activity.startActivity(i);
		}
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time instead of at
			// the first press.
			listener = (UpgradeFragmentListener) activity;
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
