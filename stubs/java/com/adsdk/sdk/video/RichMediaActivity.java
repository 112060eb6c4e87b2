// Stand-in for the ad SDK's RichMediaActivity: only its state with the pending tracking events.
package com.adsdk.sdk.video;

import android.app.Activity;

import java.util.Vector;

public class RichMediaActivity extends Activity {
    public final State state = new State();

    public static class State {
        public final Vector<String> events = new Vector<>();
    }
}
