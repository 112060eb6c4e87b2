/*
 * Declares stop, pause and resume controls plus a running check for a meter.
 */
package com.brabebex.digikab.meter.android;

public interface MeterControls {
	
	void stop();
	
	void pause();
	
	void resume();
	
	boolean isRunning();

}
