// Stand-in for Splunk Mint's com.splunk.mint.MintLogLevel.
package com.splunk.mint;

import android.util.Log;

public enum MintLogLevel {
    Error(Log.ERROR), Info(Log.INFO), Warning(Log.WARN);

    final int priority;

    MintLogLevel(int priority) {
        this.priority = priority;
    }
}
