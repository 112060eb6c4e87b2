package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs registerUser with city, keywords and flag false in the background. It returns null, so
 * nothing reaches the caller.
 */
final class RegisterUserTask extends AsyncTask{
	
	final String city;
	final String keywords;
	final Context context;
	RegisterUserTask(String city, String keywords, Context ctx){this.city = city;this.keywords = keywords;context = ctx;}
    @Override
    protected Object doInBackground(Object[] params) {
    	return runTask((Void[]) params);
    }
    protected Boolean runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().registerUser(city, keywords, false, context);
		return null;
    }

}
