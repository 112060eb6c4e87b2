// Stand-in for the ad SDK's EventDispatcher: the ad service is not rebuilt, events are logged.
package com.adsdk.sdk.video;

import android.util.Log;

public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static void dispatch(TimestampedEvent event) {
        Log.d("EventDispatcher", "ad event " + event.event + " at " + event.timestamp);
    }
}
