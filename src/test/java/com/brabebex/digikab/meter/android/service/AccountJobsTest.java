/*
 * Exercises the account flows through ServiceApi and the screens that call it. BackendJobs
 * supplies the initialised store, the list of authentication broadcasts read by authResult(n), and
 * Result callbacks that block until a value or an error arrives. Most tests begin with signUp, so
 * authResults already holds one entry and later checks ask for results 2, 3 and onward in the
 * order the flows send them. What the server holds is read back with server(), under the store's
 * session, and mail the backend sent is read from backend.outbox().
 */
package com.brabebex.digikab.meter.android.service;

import static com.brabebex.digikab.meter.android.TestApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.brabebex.digikab.meter.android.AdminLoginActivity;
import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.RegisterActivity;
import com.brabebex.digikab.meter.android.TermsActivity;
import com.brabebex.digikab.meter.android.util.AccountManager;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Account;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sign-up (also from the register screen), login, forgot password, admin login (from its screen),
 * re-login, start-up sync and account check, each through ServiceApi as the screens call it,
 * against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends BackendJobs {

	@Test
	public void signUpLogsInOnATrialAccount() throws Exception {
		signUp("ann@example.com", "secret1");

		// The sign-up is the first authentication broadcast and reports success; the stored
		// account id equals the guid the store gives the account object.
		assertTrue(authResult(1));
		assertTrue(AppSettings.isTrialAccount());
		assertTrue(AppSettings.isActiveAccount2());
		assertEquals(AppSettings.getAccountId(), ZenlaFenDataStore.getInstance().zenlaFen.getMetaDataForObj(AppSettings.getAccount()).getGuid());
	}

	@Test
	public void registerScreenClosesItsProgressWithTheResult() throws Exception {
		// The register screen sends its own sign-up without the signUp helper, so its broadcast is
		// result 1.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.username)).setText("kim@example.com");
		((EditText) register.findViewById(R.id.password)).setText("secret10");
		register.findViewById(R.id.submit_btn).performClick();
		assertTrue(authResult(1));
		// Idling lets the result reach the screen's progress dialog on the main thread before its
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginFindsTheAccountAndRefusesAWrongPassword() throws Exception {
		signUp("bob@example.com", "secret2");
		String accountId = AppSettings.getAccountId();
		// With the stored account id set to null, the wait below passes only once the login has
		// restored the signed-up id.
		AccountManager.saveAccount(app, null, false);

		ServiceApi.login("bob@example.com", "secret2", app);
		assertTrue(authResult(2));
		await(() -> accountId.equals(AppSettings.getAccountId()));

		// The wrong password gives a failed third broadcast.
		ServiceApi.login("bob@example.com", "wrong", app);
		assertFalse(authResult(3));
	}

	@Test
	public void forgotPasswordMailsOnlyKnownUsers() throws Exception {
		signUp("cy@example.com", "secret3");

		Result known = new Result();
		ServiceApi.requestPasswordReset("cy@example.com", known);
		// A reset for a known user reports an empty string and leaves a mail in the backend
		// outbox.
		assertEquals("", known.get());
		assertTrue(backend.outbox().contains("cy@example.com: password reset for cy@example.com"));

		Result unknown = new Result();
		ServiceApi.requestPasswordReset("nobody@example.com", unknown);
		// An unknown user reaches onError, which Result stores as the exception.
		assertTrue(unknown.get() instanceof Exception);
	}

	@Test
	public void adminLoginIsOnlyForTheAccountOwner() throws Exception {
		signUp("dee@example.com", "secret4");

		// The admin screen shows the terms first; accepting them records it and opens the form.
		AdminLoginActivity admin = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
		Intent terms = shadowOf(admin).getNextStartedActivity();
		assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
		// Delivering RESULT_OK from the terms screen is what stores the acceptance flag in the
		// eula preferences.
		shadowOf(admin).receiveResult(terms, Activity.RESULT_OK, null);
		assertTrue(app.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));

		adminLogin(admin, "dee@example.com", "secret4");
		assertTrue(authResult(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// An admin session does not report a driver status.
		Result status = new Result();
		// A status call under the admin session ends with a LoginException passed to the callback.
		ServiceApi.setStatus(1, status);
		assertTrue(status.get() instanceof javax.security.auth.login.LoginException);

		adminLogin(admin, "dee@example.com", "wrong");
		assertFalse(authResult(3));
		// The wrong password and the unknown user both fail, as results 3 and 4 in that order.
		adminLogin(admin, "someone@example.com", "secret4");
		assertFalse(authResult(4));
	}

	/**
	 * Fills the admin form and submits it; the outcome arrives later as an authentication
	 * broadcast.
	 */
	private static void adminLogin(AdminLoginActivity admin, String userName, String password) {
		((EditText) admin.findViewById(R.id.username)).setText(userName);
		((EditText) admin.findViewById(R.id.password)).setText(password);
		admin.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void reLoginOpensANewSessionWithTheStoredPassword() throws Exception {
		signUp("eve@example.com", "secret5");
		String session = ZenlaFenDataStore.getInstance().zenlaFen.getLoggedInSessionId();

		ServiceApi.reLogin();

		// The wait ends when the store is valid again under a different session id; the single
		// authResults entry shows reLogin sent no broadcast of its own.
		await(() -> ZenlaFenDataStore.getInstance().isUserValid() && !session.equals(ZenlaFenDataStore.getInstance().zenlaFen.getLoggedInSessionId()));
		assertEquals(1, authResults.size());
	}

	@Test
	public void startUpSyncChecksTheAccountUntilItExpires() throws Exception {
		signUp("fay@example.com", "secret6");
		// Clearing the account lets the first wait detect the account that startServicesAndSync
		// fetches again.
		AppSettings.setAccount(null);

		app.startServicesAndSync();
		await(() -> AppSettings.getAccount() != null);
		assertTrue(AppSettings.isActiveAccount2());
		// server() encodes the spaces and quotes in this filter path; the wait ends when the
		// server shows status 1 for the user.
		await(() -> server("GET", "/ff/resources/FFUser/(userName eq 'fay@example.com')").contains("\"status\":1"));

		// The account sync leaves a trial within its days alone.
		Result sync = new Result();
		ServiceApi.fetchNoArg(sync);
		assertTrue(((Account) sync.get()).isActive());

		// An account held by a store subscription this device no longer has expires at the next start.
		Account account = AppSettings.getAccount();
		// A premium account with no expiry day and a subs last transaction counts as active
		// locally, as the next assertion and AccountRulesTest show.
		Transaction subs = new Transaction();
		subs.setItemType("subs");
		account.setAccountType("premium");
		account.setExpiryDate(null);
		account.setLastTransaction(subs);
		ZenlaFenDataStore.getInstance().zenlaFen.updateObj(account);
		assertTrue(AppSettings.isActiveAccount2());
		app.startServicesAndSync();
		// The wait requires the refetched account to be inactive, since this device holds no such
		// subscription.
		await(() -> AppSettings.getAccount() != null && !AppSettings.getAccount().isActive());
		assertFalse(AppSettings.isActiveAccount2());

		// An expired account saves no trips.
		Result trip = new Result();
		// The trip call reports null to the callback, and the server's trip list lacks the cab id,
		// so no trip was created.
		ServiceApi.createTrip("cab-9", null, null, null, null, 1f, 1f, 0f, 0f, 0f, null, null, trip);
		assertNull(trip.get());
		assertFalse(server("GET", "/ff/resources/Trip").contains("cab-9"));
	}

	@Test
	public void anAdFreeAccountTellsTheScreensToHideAds() throws Exception {
		signUp("ian@example.com", "secret9");
		Account account = AppSettings.getAccount();
		account.setAdSupported(false);
		ZenlaFenDataStore.getInstance().zenlaFen.updateObj(account);
		List<Boolean> adSupported = Collections.synchronizedList(new ArrayList<Boolean>());
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The default of true means that a broadcast missing the extra would fail the
				// false check below.
				adSupported.add(intent.getBooleanExtra("com.brabebex.ACTION_AD_SUPPORTED", true));
			}
		}, new IntentFilter("com.brabebex.ACTION_AD_SUPPORTED"));

		// Verifies the account just saved with ads off; the broadcast this triggers must carry
		// false.
		AccountManager.verifyAccount2(app, AppSettings.getAccountId(), true);

		await(() -> !adSupported.isEmpty());
		assertEquals(Boolean.FALSE, adSupported.get(0));
	}

	@Test
	public void aSessionOlderThanAYearLogsInAgain() throws Exception {
		signUp("gus@example.com", "secret7");
		// 400 days back, past a year; 400 × 24 × 3600 × 1000 = 34,560,000,000 ms exceeds the int
		// range, so the 400L keeps the product in long arithmetic.
		long old = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
		Application.getPreferences(app).edit().putLong("loggedInDate", old).commit();
		String session = ZenlaFenDataStore.getInstance().zenlaFen.getLoggedInSessionId();

		// With the stale loggedInDate the user is logged in again, giving a second broadcast, a
		// new session id and a later stored date.
		ServiceApi.authenticateUser(app, true, false);

		assertTrue(authResult(2));
		assertNotEquals(session, ZenlaFenDataStore.getInstance().zenlaFen.getLoggedInSessionId());
		assertTrue(Application.getPreferences(app).getLong("loggedInDate", -1) > old);
	}

	@Test
	public void aSessionTheServerEndedReportsAuthenticationFailed() throws Exception {
		signUp("hal@example.com", "secret8");
		// Logging out on the server directly ends the session the store still holds.
		server("POST", "/ff/logout");

		ServiceApi.setStatus(1, new Result());

		// The ended session shows up as a failed second authentication broadcast.
		assertFalse(authResult(2));
	}
}
