/*
 * Holds a user name, password and Context from construction and hands them to registerUser on the
 * ZenlaFenDataStore singleton from a worker thread. No onPostExecute is defined, so this task
 * reports no registration outcome of its own.
 */
package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs registerUser with user name, password and flag false in the background. It returns null, so
 * nothing reaches the caller.
 */
final class RegisterUserTask extends AsyncTask{
	
	final String userName;
	final String password;
	final Context context;
	RegisterUserTask(String userName, String password, Context ctx){this.userName = userName;this.password = password;context = ctx;}
    @Override
    protected Object doInBackground(Object[] params) {
    	return runTask((Void[]) params);
    }
    protected Boolean runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().registerUser(userName, password, false, context);
		return null;
    }

}
