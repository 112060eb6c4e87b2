/*
 * Click handler for the origin field that opens the search-options choice dialog for fromText, but
 * only once the fragment reports an available location.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class LocationFieldClickListener implements View.OnClickListener{
	
	final CheckTariffsFragment fragment ;
	
	LocationFieldClickListener(CheckTariffsFragment fragment) {
		this.fragment = fragment ;
	}
	
	@Override
	public void onClick(View v) {
		//IF we have a valid location
		if(fragment.locationAvailable){								
			fragment.showChoiceDialog(R.array.searchOptionsList, R.string.list_option_from_title, fragment.fromText);
		}							
	}	
	
}
