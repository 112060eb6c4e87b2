/*
 * Walks the sign-in flow across LoginActivity, TermsActivity and MainActivity against the
 * replacement backend. Sign-up is routed through the terms screen, whose OK result is handed back
 * by hand before MainActivity opens. ServiceApi.logout then brings the login screen back, where a
 * wrong password is refused and the right one, typed in another case, opens the meter. The same
 * screen then requests a password reset, seen in the backend's outbox. type() only fills the two
 * fields and returns the screen for chaining.
 */
package com.brabebex.digikab.meter.android;

import static com.brabebex.digikab.meter.android.TestApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.service.ServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Signs a driver up behind the EULA; after logging out, signs in with a wrong and the right
 * password and asks for a password reset, against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends UiJobs {

	@Test
	public void signUpBehindEulaThenLogInAndResetPassword() throws Exception {
		// Local data already current: a first start's extra logout would send a second, overlapping
		// auth broadcast, which Robolectric cannot deliver to one receiver.
		Application.getPreferences(app).edit().putInt("local_data_version", 6).commit();
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup().visible();
		// The user name is typed in mixed case; the terms screen below shows it lowercased.
		LoginActivity signUp = type(first.get(), "New.Driver@Cab.example", "secret1");
		signUp.findViewById(R.id.register_btn).performClick();
		Intent eula = next(signUp);
		assertEquals(TermsActivity.class.getName(), eula.getComponent().getClassName());
		TermsActivity terms = open(TermsActivity.class, eula);
		assertEquals("new.driver@cab.example", ((TextView) terms.findViewById(R.id.username)).getText().toString());
		terms.findViewById(R.id.submit_btn).performClick();
		// Robolectric does not route results between activities, so the terms screen's OK is
		// checked here and handed to the sign-up screen by hand.
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		shadowOf(signUp).receiveResult(eula, Activity.RESULT_OK, null);
		// Sign-up finishes once the accepted terms come back, and only then starts MainActivity.
		await(signUp::isFinishing);
		assertEquals(MainActivity.class.getName(), next(signUp).getComponent().getClassName());
		// The first login screen is destroyed so that only the screen opened after logout reacts
		// to what follows.
		first.pause().stop().destroy();

		// Logging out opens the login screen. The EULA is accepted once per user, whatever the
		// case typed; a wrong password is refused.
		ServiceApi.logout(app);
		// peek leaves the intent queued, so the next line still receives it.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity logIn = type(open(LoginActivity.class, login), "New.Driver@Cab.example", "wrong");
		TextView message = (TextView) logIn.findViewById(R.id.message_txt);
		logIn.findViewById(R.id.submit_btn).performClick();
		// A refused login starts no activity.
		assertNull(next(logIn));
		await(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(logIn.getString(R.string.invalid_login), message.getText().toString());

		// The lowercased name signs in too, so accounts are matched regardless of case.
		type(logIn, "new.driver@cab.example", "secret1").findViewById(R.id.submit_btn).performClick();
		await(logIn::isFinishing);
		assertEquals(MainActivity.class.getName(), next(logIn).getComponent().getClassName());

		// Asking for a reset on the same screen mails the reset to the account's address.
		logIn.findViewById(R.id.forgot_pwd_btn).performClick();
		await(() -> !backend.outbox().isEmpty());
		assertTrue(backend.outbox().get(0).contains("password reset for new.driver@cab.example"));
	}

	private static LoginActivity type(LoginActivity activity, String user, String password) {
		activity.usernameField.setText(user);
		activity.passwordField.setText(password);
		return activity;
	}
}
