// Stand-in for Splunk Mint's com.splunk.mint.Mint crash/event reporter: writes to android.util.Log.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {
    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        // Only logs; the apiKey is ignored and nothing reaches the Mint service as with the
        // library.
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.d(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "exception", exception);
    }

    public static void logEvent(String event) {
        logEvent(event, MintLogLevel.Info);
    }

    public static void logEvent(String event, MintLogLevel level) {
        Log.println(level.priority, TAG, "event: " + event);
    }

    public static void logEvent(String event, MintLogLevel level, String key, String value) {
        Log.println(level.priority, TAG, "event: " + event + " " + key + "=" + value);
    }

    public static void addExtraData(String key, String value) {
        Log.d(TAG, "extra data: " + key + "=" + value);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.d(TAG, "user: " + userIdentifier);
    }
}
