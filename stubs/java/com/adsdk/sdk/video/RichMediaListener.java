// Stand-in for the ad SDK's RichMediaListener.
package com.adsdk.sdk.video;

public interface RichMediaListener {
    void dispatchEvents();
}
