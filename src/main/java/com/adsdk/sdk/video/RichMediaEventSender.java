/*
 * Turns each event name in the activity's state into a timestamped event and hands it to the
 * dispatcher, one at a time.
 */
package com.adsdk.sdk.video;

import java.util.Vector;

class RichMediaEventSender implements RichMediaListener {

	final RichMediaActivity activity;

	RichMediaEventSender(RichMediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchEvents() {
		Vector<String> events = this.activity.state.events;
		for (int i = 0; i < events.size(); i++) {
			TimestampedEvent e = new TimestampedEvent();
			e.event = events.get(i);
			// Each event reads the clock separately, so timestamps within one batch can differ.
			e.timestamp = System.currentTimeMillis();
			EventDispatcher.dispatch(e);
		}
	}

}
