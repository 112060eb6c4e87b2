/*
 * Drives the app's start-up the way a device would and saves what ends up on screen. The test
 * creates the GPS service and binds it to the application, builds LauncherActivity, then
 * repeatedly lets background work settle and builds whichever activity the front one started,
 * until none is started. It then draws the front window's decor view into a bitmap and writes it
 * as a PNG. settle() is the only pacing: it sleeps real time so worker threads can answer, then
 * drains the main looper.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brabebex.digikab.meter.android.service.GPSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the replacement servers on 127.0.0.1 (from TestApplication),
 * LauncherActivity, then each activity it starts. Prints the activity in front and writes target/app-start.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The host creates the GPS service when the meter binds to it.
		GPSService service = Robolectric.buildService(GPSService.class).create().get();
		// Any bindService call for GPSService's component now gets this service's binder, so a
		// screen that binds during start-up sees a live service.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), GPSService.class), service.onBind(null));
		Activity front = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Follows the started activities until one stays in front.
		for (int i = 0; i < 10; i++) {
			settle();
			Intent next = Shadows.shadowOf(front).getNextStartedActivity();
			// A null intent means the front activity started nothing; an intent without a
			// component can't be built by class, so the walk ends either way.
			if (next == null || next.getComponent() == null) {
				break;
			}
			// asSubclass throws ClassCastException if the named class is not an Activity, which
			// fails the test rather than building the wrong thing.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("started: " + type.getSimpleName());
			// The started intent is handed to the new activity, so its extras reach it as they
			// would on a device.
			front = Robolectric.buildActivity(type, next).setup().visible().get();
		}
		// One last settle so the front activity's own background answers are drawn before the
		// screenshot.
		settle();
		assertNotNull(front);
		System.out.println("in front: " + front.getClass().getSimpleName());

		View root = front.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this relies on setup() having laid out
		// the front window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/app-start.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	/** Lets background tasks answer and runs what they post to the main thread. */
	private static void settle() throws InterruptedException {
		// Five rounds of 200 ms give worker threads about a second of real time; each idle runs
		// what they posted so far, so a reply that posts further work still gets handled in a
		// later round.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(200);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
