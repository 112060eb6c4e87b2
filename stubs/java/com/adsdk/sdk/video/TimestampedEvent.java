// Stand-in for the ad SDK's TimestampedEvent: a tracking event and when it happened.
package com.adsdk.sdk.video;

public class TimestampedEvent {
    public String event;
    public long timestamp;
}
