/*
 * Requests a password reset for one user name off the main thread and reports back through a
 * ResultCallback. runTask calls requestPasswordReset with a PasswordResetCallback that writes
 * result, error and success onto this task, then returns success. onPostExecute casts that value
 * back to Boolean, and onResult forwards either the result string or the error.
 */
package com.brabebex.digikab.meter.android.service;

import android.os.AsyncTask;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

final class PasswordResetTask extends AsyncTask{
	
	final String userName;
	PasswordResetTask(String userName, ResultCallback callback){this.userName = userName;this.callback = callback;}
    @Override
    protected Object doInBackground(Object[] params) {
    	return runTask((Void[]) params);
    }
    /**
     * success starts false. Unless the callback fires before requestPasswordReset returns,
     * onResult takes the error path, possibly with a null error.
     */
    protected Boolean runTask(Void... params) {
    	ZenlaFenDataStore.getInstance().requestPasswordReset(userName, new PasswordResetCallback(this));
		return success;
    }
    final ResultCallback callback;
    String result; Exception error;
    Boolean success = false;
    @Override
    protected void onPostExecute(Object success) {
    	onResult((Boolean) success);
    }
    /**
     * Runs on the UI thread after runTask and picks the callback method from the success flag.
     */
    protected void onResult(Boolean success) {
	 // The success value is never null in the code shown, because the field starts false and the
	 // callback only assigns true or false, so unboxing here does not throw.
	 if(success) callback.onString(result);
	 else callback.onError(error);
	 }
}
