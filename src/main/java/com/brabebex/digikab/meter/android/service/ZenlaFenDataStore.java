/*
 * Wraps the ZenlaFen client in one app-wide singleton that handles sign-in, session checks and
 * push registration, and reads and writes users, trips, tariffs, bookings and accounts. Callers
 * first run initialize to bind the shared client and its queue delegate, then authenticateUser or
 * login; most other methods check the network and isUserValid before contacting the server.
 * Results go back through ResultCallback methods, or as an ordered AUTHENTICATION_STATUS broadcast
 * that carries a boolean extra. Writes made while no user can receive them are parked in pending
 * fields, and doLogin replays them after a non-admin login. Session failures reported as HTTP 401
 * or -1 all pass through handleException, which drops the session and broadcasts failure.
 */
package com.brabebex.digikab.meter.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.PowerManager;
import android.util.Log;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.GPSMeterActivity;
import com.brabebex.digikab.meter.android.LoginActivity;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.location.TariffSync;
import com.brabebex.digikab.meter.android.util.AccountManager;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;
import com.brabebex.digikab.meter.android.util.TimeWindowChecker;
import com.brabebex.digikab.meter.android.vo.ff.Account;
import com.brabebex.digikab.meter.android.vo.ff.AccountMembers;
import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.brabebex.digikab.meter.android.vo.ff.ForgotPasswordDTO;
import com.brabebex.digikab.meter.android.vo.ff.MyFFUser;
import com.brabebex.digikab.meter.android.vo.ff.Tariff;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;
import com.brabebex.digikab.meter.android.vo.ff.Trip;
import com.brabebex.digikab.meter.android.vo.ff.TripReceiptDTO;
import com.zenlafen.ffef.FFException;
import com.zenlafen.ffef.FFGeoLocation;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.FFQueueDelegate;
import com.zenlafen.ffef.FFQueuedOperation;
import com.zenlafen.ffef.FFReadRequest;
import com.zenlafen.ffef.ZenlaFen;
import com.zenlafen.ffef.impl.FFNoLocalStorageException;
import com.splunk.mint.Mint;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.login.LoginException;

// This class combines all relevant calls to the back-end data store.
// Pushes and Gets all data to and from the data store
public class ZenlaFenDataStore {
    /**
     * Built eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one object. Every caller therefore shares its session state, its pending values
     * and its last context.
     */
    private static final ZenlaFenDataStore instance = new ZenlaFenDataStore();
    /**
     * This is the shared client. initialize sets it, and authenticateUser and reLogin also fetch
     * it if it is null, but the other methods use it directly. One of those three must therefore
     * run before any other call.
     */
    ZenlaFen zenlaFen;
    /**
     * The next four keys live in the preferences file returned by getPreferences. They hold the
     * push id, the version code it was saved under, its expiry time in milliseconds, and the flag
     * that clearDuplicateRegistrations sets once.
     */
    private final String registrationIdKey = "registration_id";
    private final String appVersionKey="appVersion";
    private final String expirationTimeKey="onServerExpirationTimeMs";
    private final String duplicateRegIdKey="duplicate_reg_id";
    private final String senderId = "YOUR_GCM_SENDER_ID";
    com.google.android.gms.gcm.GoogleCloudMessaging gcm;
    /**
     * Holds the last value read by registerForGcmPush, which is empty when the stored id is
     * missing or stale. registerNotificationToken sends whatever this field holds when it is
     * called.
     */
    String registrationId;
    PowerManager.WakeLock wakeLock;
    /**
     * These pending values are kept while no user can receive them. After a non-admin login
     * doLogin replays each one and then nulls it. Latitude and longitude are only replayed when
     * both are set.
     */
    private Double pendingLatitude;
    private Double pendingLongitude;
    private String pendingUserName;
    private Account pendingAccount;
    private Account pendingMembershipAccount;
    private String pendingVersionName;
    /**
     * saveTrip adds to this list when no valid user exists or when the server call throws. doLogin
     * empties it before the replay starts.
     */
    private final List<Trip> pendingTrips = new ArrayList<Trip>();
    /**
     * Set by doLogin, registerUser and authenticateUser, and set back to null by logout.
     * isUserValid returns false while it is null.
     */
    MyFFUser loggedInUser;
    /**
     * Rewritten on every doLogin. While it is true and the user is valid, location, status,
     * version, user type and profile updates are skipped, and doLogin does not replay any pending
     * values.
     */
    private boolean isAdmin = false;
    /**
     * The value -1 means no status is kept. setStatus writes every value here first, so
     * updateLocation copies it onto the user and doLogin replays it. For example, logout calls
     * setStatus(0), so status 0 is sent after the next non-admin login and this field then returns
     * to -1.
     */
    private int status = -1;

    /**
     * One delegate is created around this store, and initialize hands it to the client so that
     * completions of queued operations reach it.
     */
    private FFQueueDelegate queueDelegate = new OperationCompletionDelegate(this);
    /**
     * Set to true only when authenticateUser finds the client already logged in, and set to false
     * only by handleException on a 401 or -1. updateLocation sends nothing unless this is true.
     */
    private boolean sessionActive = false;

    /**
     * Replaced by every call to initialize, authenticateUser and loginAsAdmin. Methods that take
     * no context use it, such as isNetworkAvailable, reLogin, updateLocation and the failure
     * broadcast in handleException.
     */
    private Context lastAvailableContext;

    private ZenlaFenDataStore() {
    }

    public static ZenlaFenDataStore getInstance() {
        return instance;
    }

    //This initializes all data store comms.
    public void initialize(Context context, int appType) {
        Log.d("ZenlaFenDataStore", "initialize() called");

        lastAvailableContext = context;

        // getMain returns the client's main instance. Attaching queueDelegate here routes the
        // outcome of operations queued by the OrQueueIfOffline calls to
        // OperationCompletionDelegate.
        zenlaFen = ZenlaFen.getMain();
        zenlaFen.setQueueDelegate(queueDelegate);
    }

    /**
     * Checks to see whether the session is still valid and attempts a login otherwise.
     * This is the central authentication method.
     * <br/>
     *
     * @param context
     * @param silentLogin true if you don't want the result to be broadcast.
     */
    public void authenticateUser(Context context, boolean skipNetworkCheck, boolean silentLogin) {
        Log.d("ZenlaFenDataStore", "authenticateUser() called");

        lastAvailableContext = context;

        // zenlaFen is still null if initialize has not run yet, so it is fetched here and this
        // method can be the first call.
        if (zenlaFen == null) {
            zenlaFen = ZenlaFen.getMain();
        }
        try {
            // There are three paths: the client is logged in and has a cached user object, the
            // client is logged in without one, or the client is not logged in, which always
            // reports failure unless silentLogin is set.
            if (zenlaFen.isLoggedIn()) {
                sessionActive = true;
                loggedInUser = (MyFFUser) zenlaFen.getLoggedInUser();
                if (loggedInUser != null) {
                    // With no network the cached user stays in place and sessionActive stays true,
                    // but nothing is refreshed, registered or broadcast on this path.
                    if (AppUtils.isNetworkConnected(lastAvailableContext)) {
                        // Get latest user data from the server to avoid inconsistent data
                        loggedInUser = zenlaFen.refreshObj(loggedInUser);
                        //Check if session is still valid
                        String sessionId = zenlaFen.getLoggedInSessionId();
                        SharedPreferences prefs = Application.getPreferences(context);

                        // The value -1 means doLogin never saved a date. In that case neither
                        // branch below runs, and the stored session is still treated as valid.
                        long loggedInDate = prefs.getLong("loggedInDate", -1);
                        long currentDate = new Date().getTime();
                        //days between currentDate and loginDate must be less than 363 days.
                        if (loggedInDate > -1 && TimeWindowChecker.daysBetween(loggedInDate, currentDate) >= 363) {
                            Log.e("ZenlaFenDataStore", "Session expired. Re-Authenticating user");
                            //renew session
                            login(loggedInUser.getUserName(), prefs.getString("password", ""), false, context);
                            // Returns without its own broadcast, because login passes silentAuth
                            // false and so broadcasts the outcome of the renewed session itself.
                            return;
                        } else if (loggedInDate > -1) {

                            // Tags crash reports with the user's guid and stores the user name,
                            // just as doLogin does after a fresh login.
                            Mint.setUserIdentifier(zenlaFen.getMetaDataForObj(loggedInUser).getGuid());
                            AppSettings.setUsername(loggedInUser.getUserName());

                            Log.d("ZenlaFenDataStore", "User session valid.");
                        }
                        // Reached both for a session younger than the age limit and for a session
                        // with no stored login date.
                        if (!silentLogin) broadcastAuthenticationSucceeded(context);
                        // The account is reloaded on every successful check, so the company name
                        // and contact number in AppSettings follow the server.
                        setAccountAuthorization();
                        // Register for push
                        registerForGcmPush(context);
                    }
                } else {
                    // When there is no cached user, skipNetworkCheck true lets an offline device
                    // carry on. Online it reports failure; offline it reports success so the app
                    // can run with limited features. authenticate always passes true here.
                    if (skipNetworkCheck) {
                        if (isNetworkAvailable()) {
                            if (!silentLogin) broadcastAuthenticationFailed(context);
                        } else {
                            Log.e("ZenlaFenDataStore", "Network not available. App can be used with limited functionality");
                            if (!silentLogin) broadcastAuthenticationSucceeded(context);
                        }
                    } else {
                        if (!silentLogin) broadcastAuthenticationFailed(context);
                    }
                }
            } else {
                if (!silentLogin) broadcastAuthenticationFailed(context);
            }
        } catch (FFException e) {
            handleException(e);
        }
    }

    public void reLogin() {
        Log.d("ZenlaFenDataStore", "reLogin() called.");

        // Any error from logout is printed and ignored. The finally block always tries a fresh
        // silent login with the stored user name and password on the last context. No success
        // broadcast is sent, but a failed login can still broadcast failure through
        // handleException.
        try {
            if (zenlaFen == null) {
                zenlaFen = ZenlaFen.getMain();
            }
            zenlaFen.logout();
        } catch (FFException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Re-Login user
            doLogin(AppSettings.getUsername(), AppSettings.getString("password"), false, lastAvailableContext, true);
        }
    }

    private void navigateToLoginScreen(Context context) {
        Log.d("ZenlaFenDataStore", "navigateToLoginScreen() called. lastAvailableContext: " + lastAvailableContext);
        // Show the Log in screen
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the login screen in a new task and drops the
        // existing back stack, so the back button does not return into the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // After the login screen starts, the context is finished as an Activity. A context that is
        // not an Activity makes the cast throw; that exception is caught and printed, and the
        // login screen stays open.
        context.startActivity(intent);
        // Close current activity
        try {
            ((Activity) context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastAuthenticationSucceeded(Context context) {
        Mint.leaveBreadcrumb("ZenlaFenDataStore-authenticationSucceeded");
        // Sent as an ordered broadcast on the application context, so receivers handle it one at a
        // time by priority. The boolean extra, stored under the same name as the action, is true
        // here and false in broadcastAuthenticationFailed.
        Intent intent = new Intent("com.brabebex.AUTHENTICATION_STATUS");
        intent.putExtra("com.brabebex.AUTHENTICATION_STATUS", true);
        Application.getAppContext().sendOrderedBroadcast(intent, null);
    }

    void authenticate(Context context) {
        // Package-level shortcut used after writes that found no valid user. It passes
        // skipNetworkCheck true and silentLogin false, so the outcome is always broadcast.
        authenticateUser(context, true, false);
    }

    /**
     * Logs out the current user and logs in again as the admin of the account.
     */
    public void loginAsAdmin(final String userName, final String password, final Context context) {
        Log.d("ZenlaFenDataStore", "doLoginAsAdmin() called");
        lastAvailableContext = context;

        // The current user is logged out first, which sends status 0 and opens the login screen.
        // The admin check then compares userName with the owner of the account held in
        // AppSettings. An admin login passes isAdmin true, so any pending values stay parked.
        if (userName != null) {
            logout(context);
            if (isValidAdmin(userName)) {
                // login as Admin
                login(userName, password, true, context);
            } else {
                Log.i("ZenlaFenDataStore", "user is not the admin for this account.");
                broadcastAuthenticationFailed(context);
            }
        } else {
            Log.i("ZenlaFenDataStore", "user doesn't exist.");
            broadcastAuthenticationFailed(context);
        }
    }

    private boolean isValidAdmin(String userName) {
        Account account = AppSettings.getAccount();
        boolean result = false;
        if (account != null) {
            // Returns true only when an account is stored and its owner's user name equals
            // userName exactly, case included. With no stored account the result is always false.
            if (userName.equals(account.getOwner().getUserName())) {
                result = true;
            }
        } else {
            Log.d("ZenlaFenDataStore", "isValidAdmin() account is null");
        }
        return result;
    }

    /*
     * Login with userName and password. Broadcast auth failure/success appropriately.
     */
    public void login(String userName, String password, boolean isAdmin, Context context) {
        // Not silent: the success broadcast is sent, which authenticateUser relies on when it
        // renews an old session.
        doLogin(userName, password, isAdmin, context, false);
    }

    /*
     * Login with userName and password. Broadcast auth failure/success appropriately.
     */
    public void doLogin(String userName, String password, boolean isAdmin, final Context context, boolean silentAuth) {
        Log.d("ZenlaFenDataStore", "doLogin() called. isAdmin = " + isAdmin);
        try {

            // On success, login returns the user object. Any FFException, for example wrong
            // credentials, skips everything below and goes to handleException.
            loggedInUser = (MyFFUser) zenlaFen.login(userName, password);
            Mint.setUserIdentifier(zenlaFen.getMetaDataForObj(loggedInUser).getGuid());
            AppSettings.setUsername(userName);

            // The flag is rewritten on every login, so an earlier admin login does not carry over
            // to a normal one.
            if (isAdmin) {
                this.isAdmin = true;
            } else {
                this.isAdmin = false;
            }
            registerForGcmPush(context);

            // update cabId
            String cabId = AppSettings.getUsername();
            // The cab id is the user name. It is kept both in AppSettings.cabId and in the cab_id
            // preference.
            AppSettings.cabId = AppSettings.getUsername();
            Application.getPreferences(lastAvailableContext).edit().putString("cab_id", cabId).commit();

            // Loads the account before the success broadcast, so receivers find the company name
            // and contact number already stored.
            setAccountAuthorization();

            //save loggedInDate
            SharedPreferences prefs = Application.getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // authenticateUser later reads the date and password saved here to decide whether the
            // session is too old and to log in again.
            editor.putLong("loggedInDate", new Date().getTime());
            editor.putString("password", password);
            editor.commit();
            Log.d("ZenlaFenDataStore", "user loggedInDate saved");

            if (!silentAuth) {
                broadcastAuthenticationSucceeded(context);
            }
            // Apply the values that were kept while no user was logged in
            if (!this.isAdmin) {
                if (pendingLatitude != null && pendingLongitude != null) {
                    // Arguments are passed as longitude then latitude, matching updateLocation's
                    // parameter order.
                    updateLocation(pendingLongitude, pendingLatitude);
                    pendingLongitude = null;
                    pendingLatitude = null;
                }
                if (pendingUserName != null) {
                    setEntityName(pendingUserName);
                    pendingUserName = null;
                }
                if (pendingAccount != null) {
                    setAccount(pendingAccount);
                    pendingAccount = null;
                }

                if (pendingMembershipAccount != null) {
                    removeAccountMember(pendingMembershipAccount);
                    pendingMembershipAccount = null;
                }

                if (pendingVersionName != null) {
                    setAppVersion(pendingVersionName);
                    pendingVersionName = null;
                }

                if (!pendingTrips.isEmpty()) {
                    // The list is copied and cleared before the loop because saveTrip can add the
                    // same trip back to pendingTrips on failure. Iterating the live list while it
                    // grows would throw, and clearing it afterwards would drop trips that were
                    // just re-parked.
                    List<Trip> trips = new ArrayList<Trip>(pendingTrips);
                    pendingTrips.clear();
                    for (Trip trip : trips) {
                        saveTrip(trip, null);
                    }
                }

                if (status != -1) {
                    // setStatus writes the value into status again, so resetting it to -1
                    // afterwards is what marks it as delivered.
                    setStatus(status, null);
                    status = -1;
                }
            }
        } catch (FFException e) {
            Log.e("ZenlaFenDataStore", "MyFFUser login failed. e = " + e.getMessage());
            handleException(e);
        }
    }

    public void registerUser(String userName, String password, boolean isAdmin, Context context) {
        MyFFUser newUser = new MyFFUser();
        newUser.setUserName(userName);
        newUser.setEmail(userName);
        String lastName;

        // The last name is the part before the first @, or the whole name if there is no @. For
        // example, "abc@def" gives "abc".
        if (userName.indexOf("@") > -1) {
            lastName = userName.split("@")[0];
        } else {
            lastName = userName;
        }

        newUser.setLastName(lastName);

        try {

            loggedInUser = (MyFFUser) zenlaFen.registerUser(newUser, password);
            if (loggedInUser != null) {
                // enabled is set before login, so setAccountAuthorization inside login skips its
                // own trial activation when no account is found. activateAccount then runs exactly
                // once, just below.
                AppSettings.enabled = true;
                login(userName, password, isAdmin, context);
                AppSettings.setUsername(userName);
                this.activateAccount();
            } else {
                broadcastAuthenticationFailed(context);
            }
        } catch (FFException e) {
            e.printStackTrace();
            broadcastAuthenticationFailed(context);
        }
    }

    private void activateAccount() {
        Log.d("ZenlaFenDataStore", "activateAccount() called");
        try {
            // A server extension creates a trial account for the new user's guid and returns it.
            // The account is stored in AppSettings, and its guid is saved through AccountManager
            // with false, the same flag the direct-account path uses; the member path uses true.
            Account account = (Account) zenlaFen.getObjFromUri("/ff/ext/createTrialAccount" + "?uid=" + loggedInUser.getGuid());

            if (account != null) {
                Log.d("ZenlaFenDataStore", "Extension call: activateAccount: account=" + account);
                AppSettings.setAccount(account);
                String accountId = zenlaFen.getMetaDataForObj(account).getGuid();
                AccountManager.saveAccount(lastAvailableContext, accountId, false);
            } else {
                Log.d("ZenlaFenDataStore", "Extension call: activateAccount: returned null");
                // A null result is also reported to Mint as an exception, so the missing trial
                // account shows up in crash reports and not only in the log.
                Mint.logException(new Exception("Extension call: activateAccount: returned null"));
            }
        } catch (FFException e) {
            handleException(e);
        }
    }

    private void broadcastAuthenticationFailed(Context context) {
        Mint.leaveBreadcrumb("ZenlaFenDataStore-authenticationFailed");
        Intent intent = new Intent("com.brabebex.AUTHENTICATION_STATUS");
        intent.putExtra("com.brabebex.AUTHENTICATION_STATUS", false);
        Application.getAppContext().sendOrderedBroadcast(intent, null);
    }

    //Logs a user out
    public void logout(Context context) {
        Log.d("ZenlaFenDataStore", "logout() called");

        // Only a logged-in user is handled. Status 0 is sent first while the session still exists,
        // then the push id is unregistered and the client logged out. Errors there are printed,
        // and the local user is cleared and the login screen opened either way.
        if (loggedInUser != null) {
            Log.d("ZenlaFenDataStore", "name = " + loggedInUser.getLastName());
            setStatus(0, null);
            try {
                zenlaFen.unregisterNotificationID();
                zenlaFen.logout();
            } catch (FFException e) {
                e.printStackTrace();
            }
            loggedInUser = null;
            navigateToLoginScreen(context);
        } else {
            Log.i("ZenlaFenDataStore", "user is null. Log off failed.");
        }
    }

    /**
     * Registers for push in the background if the stored registration id is missing,
     * belongs to another app version or has expired, or if no notification id is registered.
     *
     * @param context
     */
    private void registerForGcmPush(Context context) {
        Log.d("ZenlaFenDataStore", "registerForGCMPush() called");
        try {
            // Duplicates are cleared first because clearing can unregister the client's
            // notification id, and the token check below then sees that state and registers again.
            clearDuplicateRegistrations(context);
            registrationId = getRegistrationId(context);

            String token = zenlaFen.getNotificationID();
            // Registration runs in the background when the local id is empty (missing, saved under
            // another version code, or expired) or when the client holds no notification id.
            if (registrationId == null || registrationId.length() == 0 || token == null || token.length() == 0) {
                registerInBackground(context);
            }
        } catch (UnsupportedOperationException e) {
            // Reached when GCM is unsupported on the device. The exception is caught here so the
            // login flow continues without push.
            Log.e("ZenlaFenDataStore", "This device doesn't support gcm. Push will not work");
        }
    }

    /**
     * Gets the stored registration id for application on GCM service, if there is one.
     *
     * @return registration id, or empty string if there is no valid one.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(registrationIdKey, "");
        if (registrationId.length() == 0) {
            Log.v("ZenlaFenDataStore", "Registration not found.");
            return "";
        }
        // the stored id is not valid once the app version changed or it has expired
        int registeredVersion = prefs.getInt(appVersionKey, Integer.MIN_VALUE);
        // For example, an id saved under version code 12 is discarded after an update to 13. The
        // same happens to any id whose expiry time has passed, and the caller then registers
        // again.
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            Log.v("ZenlaFenDataStore", "App version changed or registration expired.");
            return "";
        }
        return registrationId;
    }

    private void clearDuplicateRegistrations(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        // The server cleanup runs once per install. The flag is set only after the extension
        // reports a removal, so a false answer or an exception means it is tried again at the next
        // push registration.
        Boolean duplicatesCleared = prefs.getBoolean(duplicateRegIdKey, false);

        if (duplicatesCleared) {
            Log.v("ZenlaFenDataStore", "Duplicate Registration Ids doesn't exist.");
        } else {
            try {
                Boolean isDuplicateRemoved = (Boolean) zenlaFen.getObjFromUri("/ff/ext/clearDuplicateRegistrationIds" + "?uname=" + AppSettings.getUsername());
                if (isDuplicateRemoved) {
                    // After the server has removed duplicate ids, the client's own notification id
                    // is also unregistered, so the check in registerForGcmPush finds no token and
                    // registers a fresh one.
                    zenlaFen.unregisterNotificationID();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(duplicateRegIdKey, true);
                    editor.commit();
                }
            } catch (FFException e) {
                e.printStackTrace();
            }
        }
    }

    private SharedPreferences getPreferences(Context context) {
        // Private preferences named after GPSMeterActivity's simple class name. The push keys are
        // kept here, while login date, password and cab id go through Application.getPreferences.
        return context.getSharedPreferences(GPSMeterActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersionCode(Context context) {
        try {
            // Looks up this app's own package. A NameNotFoundException is rethrown as an unchecked
            // RuntimeException, and no default version is returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns true once the stored registration has passed its expiry time.
     */
    private boolean isRegistrationExpired(Context context) {
        SharedPreferences prefs = getPreferences(context);
        long expirationTime = prefs.getLong(expirationTimeKey, -1);
        // When no expiry was saved, the default -1 is earlier than any current time, so a missing
        // expiry counts as expired.
        return System.currentTimeMillis() > expirationTime;
    }

    private void registerInBackground(Context context) {
        Log.d("ZenlaFenDataStore", "registerBackground() called");
        // The registration work runs in GcmRegistrationTask, which receives this store and the
        // context.
        new GcmRegistrationTask(this, context).execute(null, null, null);
    }

    void saveRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences(context);
        // The current version code is saved with the id so that getRegistrationId can reject the
        // id after an app update.
        int appVersion = getAppVersionCode(context);
        Log.v("ZenlaFenDataStore", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(registrationIdKey, regId);
        editor.putInt(appVersionKey, appVersion);
        // the registration expires after 7 days
        long expirationTime = System.currentTimeMillis() + 604800000L;
        // The Timestamp only makes the expiry readable in the log; the raw millisecond value is
        // what gets stored.
        Log.v("ZenlaFenDataStore", "Setting registration expiry time to " + new Timestamp(expirationTime));
        editor.putLong(expirationTimeKey, expirationTime);
        editor.commit();
    }

    final void registerNotificationToken(Context context) {
        Log.d("ZenlaFenDataStore", "registerRegToken() called");
        try {
            Log.d("ZenlaFenDataStore", "regid = " + this.registrationId);
            // Any previous notification id is unregistered first, then the value held in
            // registrationId is registered. That value must be set before this call.
            zenlaFen.unregisterNotificationID();
            zenlaFen.registerNotificationID(this.registrationId);
        } catch (FFException e) {
            handleException(e);
        }
    }

    //Save location updates against the current loggedInUser
    //If no user is logged in yet, the location is kept until the next login
    public void updateLocation(Double longitude, Double latitude) {
        // Offline calls are dropped: the coordinates are neither sent nor parked.
        if (isNetworkAvailable()) {
             if (isUserValid() && isAdmin) {
                 //if user is Admin. No need to set location
                 Log.e("ZenlaFenDataStore", "MyFFUser loggedIn as Admin. Location will not be set");
             } else {
                 try {
                     // A location is sent only when there is a logged-in user and an active
                     // session. Otherwise the coordinates are parked for doLogin, replacing any
                     // pair parked earlier.
                     if (loggedInUser != null && sessionActive) {
                         if (sessionActive) {
                             Log.d("ZenlaFenDataStore", "lngLat = " + longitude + ":" + latitude);
                             FFGeoLocation location;
                             try {
                                 location = new FFGeoLocation(latitude, longitude);
                                 loggedInUser.setLocation(location);
                                 // A status kept by setStatus is sent along with the location, so
                                 // the same user update carries both.
                                 if (status != -1) loggedInUser.setStatus(status);
                                 Context context = lastAvailableContext;
                                 // The user type comes from the startup_screen preference, and
                                 // falls back to the first entry of the statupScreensValues array.
                                 String userType = Application.getPreferences(context).getString("startup_screen", context.getResources().getStringArray(R.array.statupScreensValues)[0]) ;
                                 loggedInUser.setUserType(userType);

                                 // Earlier queued updates of this same user are removed from the
                                 // queue first, so only the newest location waits in the offline
                                 // queue.
                                 FFMetaData metaData = zenlaFen.getMetaDataForObj(loggedInUser);
                                 if (metaData != null) {
                                     String urlPattern = metaData.getFfUrl();
                                     removeDuplicateOperations(urlPattern, FFQueuedOperation.QueuedMethod.UPDATE_OBJ);
                                 }
                                 zenlaFen.updateObjOrQueueIfOffline(loggedInUser);

                             } catch (FFException e) {
                                 handleException(e);
                             }
                         }
                     } else {
                         Log.d("ZenlaFenDataStore", "user not found for saving location");
                         pendingLatitude = latitude;
                         pendingLongitude = longitude;
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
            }
        }
    }

    private void handleException(FFException e) {
        Log.i("ZenlaFenDataStore", "checkAuthorization() called");

        // HTTP 401 and the code -1 both count as a lost session. sessionActive is cleared, the
        // client's cached objects are dropped, and failure is broadcast so a login can follow. Any
        // other status code is only logged.
        if (e.getHttpStatusCode() == 401 || e.getHttpStatusCode() == -1) {
            Mint.leaveBreadcrumb("ZenlaFenDataStore-checkAuthorization-expired");
            Log.e("ZenlaFenDataStore", "Session expired. Login again: e = " + e.getMessage());
            e.printStackTrace();
            sessionActive = false;
            zenlaFen.forgetAllObjs();
            broadcastAuthenticationFailed(lastAvailableContext);

        } else {
            Log.e("ZenlaFenDataStore", "FFException occurred: e = " + e.getMessage());
        }
    }

    //Loads the account of the logged in user
    private void setAccountAuthorization() {
        Log.d("ZenlaFenDataStore", "setAccountAuthorization() called");
        Account account = null;
        try {
            // Membership is tried first through the user's AccountMembers back references, taking
            // the account of the first entry. If that yields no account, accounts that reference
            // the user directly are tried next.
            List<AccountMembers> accountMembers = zenlaFen.getArrayFromUri("/FFUser/" + loggedInUser.getGuid() + "/BackReferences.AccountMembers");
            if (accountMembers != null && accountMembers.size() > 0) {
                account = accountMembers.get(0).getAccount();
                if (account != null) {
                    // The owner's company name and contact number are copied into AppSettings on
                    // both paths.
                    AppSettings.putString("company_name", account.getOwner().getCompanyName());
                    AppSettings.putString("contact_number", account.getOwner().getContactNumber());
                    String accountId = zenlaFen.getMetaDataForObj(account).getGuid();
                    // The membership path saves the account with true; the direct path below and
                    // the trial path save it with false.
                    AccountManager.saveAccount(lastAvailableContext, accountId, true);
                }
            }
            if (account == null) {  // fall back to an account that references the user directly
                List<Account> accountArray = zenlaFen.getArrayFromUri("/FFUser/" + loggedInUser.getGuid() + "/BackReferences.Account");
                if (accountArray != null && accountArray.size() > 0) {
                    account = accountArray.get(0);
                    AppSettings.putString("company_name", account.getOwner().getCompanyName());
                    AppSettings.putString("contact_number", account.getOwner().getContactNumber());
                    String accountId = zenlaFen.getMetaDataForObj(account).getGuid();
                    AccountManager.saveAccount(lastAvailableContext, accountId, false);
                } else {
                    Log.d("ZenlaFenDataStore", "Account doesn't exist.");
                    // start trial account for new users.
                    if (!AppSettings.enabled){
                        activateAccount();
                    }
                }
            }

        } catch (FFException e) {
            handleException(e);
        }
    }

    //This is called when the user forgets password
    public void requestPasswordReset(String userName, ResultCallback resultCallback) {
        try {
            ForgotPasswordDTO dto = new ForgotPasswordDTO();
            dto.setUserName(userName);
            zenlaFen.postObjToExtension(dto, "/ff/ext/forgotPassword");
            // An empty string signals success. On an FFException both handleException and onError
            // run.
            resultCallback.onString("");
        } catch (FFException e) {
            handleException(e);
            resultCallback.onError(e);
        }
    }

    public void setEntityName(String userName) {
        // Only the name is changed; passing null for company and contact leaves those fields
        // unchanged.
        setEntityDetails(userName, null, null);
    }

    //Updates the profile details of the logged in user
    public void setEntityDetails(String userName, String companyName, String contactNumber) {
        Log.d("ZenlaFenDataStore", "setEntityDetails() called");
        // When offline, nothing is sent or parked.
        if (isNetworkAvailable()) {
            // For admins or when there is no valid user, only userName is parked for doLogin;
            // company and contact are not kept.
            if (isUserValid() && !isAdmin) {
                try {
                    // The last name is filled only when it is empty, so an existing last name is
                    // never overwritten. For example, "abc@def" gives "abc".
                    if (userName != null && (loggedInUser.getLastName() == null || loggedInUser.getLastName().length() == 0)) {
                        String lastName;
                        if (userName.indexOf("@") > -1) {
                            lastName = userName.split("@")[0];
                        } else {
                            lastName = userName;
                        }
                        loggedInUser.setLastName(lastName);
                    }
                    if (companyName != null) {
                        loggedInUser.setCompanyName(companyName);
                    }
                    if (contactNumber != null) {
                        loggedInUser.setContactNumber(contactNumber);
                    }
                    loggedInUser.setAppVersion(AppUtils.getAppVersion(lastAvailableContext));
                    // Earlier queued updates of this user are dropped, so the newest profile
                    // replaces them in the offline queue.
                    FFMetaData metaData = zenlaFen.getMetaDataForObj(loggedInUser);
                    if (metaData != null) {
                        String urlPattern = metaData.getFfUrl();
                        removeDuplicateOperations(urlPattern, FFQueuedOperation.QueuedMethod.UPDATE_OBJ);
                    }
                    zenlaFen.updateObjOrQueueIfOffline(loggedInUser);
                } catch (FFException e) {
                    handleException(e);
                }
            } else {
                pendingUserName = userName;
            }
        }
    }

    public void fetchTariff(String cityName, ResultCallback resultCallback) {
        Log.d("ZenlaFenDataStore", "getTariff() called. cityName=" + cityName);
        // Offline, or without a valid user, the method returns without calling the callback.
        if (!isNetworkAvailable()) {
            return;
        }
        if (!isUserValid()) {
            return;
        }
        try {
            // Tariffs are read from the stored account id's back references; cityName only appears
            // in the log.
            List<Tariff> tariffArray = zenlaFen.getArrayFromUri("/Account/" + AppSettings.getAccountId() + "/BackReferences.Tariff");
            if (tariffArray != null) {
                for (Tariff tariff : tariffArray) {
                    // get the latest data from the server
                    FFMetaData metaData = zenlaFen.getMetaDataForObj(tariff);
                    if (metaData != null) {
                        zenlaFen.addRealMetaData(metaData.getFfUrl(), metaData);
                        zenlaFen.refreshObj(tariff);
                    }
                }
                if (tariffArray != null && tariffArray.size() > 0) {
                    // Only the first tariff is used to fill missing units on the account.
                    syncTariffToAccount(tariffArray.get(0)); //getting the first tariff
                }

                // The callback receives the same list, with each tariff refreshed in place.
                resultCallback.onList(tariffArray);
            } else {
                resultCallback.onList(null);
                Log.e("ZenlaFenDataStore", "getTariff returned null");
            }
        } catch (FFException e) {
            handleException(e);
            resultCallback.onList(null);
            Log.e("ZenlaFenDataStore", "getTariff failure. e = " + e.getMessage());
        }
    }

    private void syncTariffToAccount(Tariff tariff) {
        // copies the tariff's units to the account where the account has none set
        Account account = AppSettings.getAccount();
        if (account == null || tariff == null) return;

        // For example, a fare unit of "  " counts as blank after trim, so the tariff's fare unit
        // is copied over. A single updateObj then sends every field that changed.
        boolean isNeedingUpdate = false;
        if ((account.getDistanceUnit() == null || account.getDistanceUnit().trim().length() == 0) && tariff.getDistanceUnit() != null) {
            account.setDistanceUnit(tariff.getDistanceUnit());
            isNeedingUpdate = true;
        }
        if ((account.getFareUnit() == null || account.getFareUnit().trim().length() == 0) && tariff.getFareUnit() != null) {
            account.setFareUnit(tariff.getFareUnit());
            isNeedingUpdate = true;
        }
        if (isNeedingUpdate) {
            try {
                // Sent directly, not queued. A failure is only printed and does not go through
                // handleException.
                zenlaFen.updateObj(account);
            } catch (FFException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveTariff(Tariff tariff, String previousTariffId, ResultCallback resultCallback) {
        Log.d("ZenlaFenDataStore", "updateTariffToServer() called");
        if (!isNetworkAvailable()) {
            return;
        }
        if (!isUserValid()) {
            return;
        }
        try {
            // A null id creates a new tariff under /Tariff; otherwise the tariff replaces the
            // object at that id.
            if(previousTariffId==null) {
                zenlaFen.createObjAtUri(tariff, "/Tariff");
            }else{
                zenlaFen.updateObjAtUri(tariff, "/Tariff/" + previousTariffId);
            }

            // refresh local settings
            TariffSync tariffSync = new TariffSync();
            // TariffSync reloads the local tariff settings so they match what was just saved.
            tariffSync.refreshTariff(lastAvailableContext);
        } catch (FFException e) {
            handleException(e);
        }
    }

    private void saveTrip(Trip trip, ResultCallback resultCallback) {
        Log.d("ZenlaFenDataStore", "createTrip() called - trying to save trip");

        // Without a valid user the trip is parked and authentication starts. doLogin later replays
        // it with no callback, so the caller's callback is not called on this path.
        if (!isUserValid()) {
            Log.d("ZenlaFenDataStore", "user in invalid. defer trip save for later");
            pendingTrips.add(trip);
            authenticate(lastAvailableContext);
        } else {
            try {
                // A null queued operation means the server accepted the trip immediately. A
                // non-null one means it was queued for later, and the callback then gets null.
                FFQueuedOperation queuedOperation = zenlaFen.createObjAtUriOrQueueIfOffline(trip, "/Trip");
                if (queuedOperation == null) {
                    Log.d("ZenlaFenDataStore", "Complete Trip saved successfully without queuing");
                    if (resultCallback != null) resultCallback.onValue(trip);

                    // Forced reloads of the first five trips and bookings replace the cached pages
                    // that fetchTrips and fetchBookings read.
                    fetchTripsPage(AppSettings.getUsername(), null, 5, 1, true); // refresh the cache
                    fetchBookingsPage(AppSettings.getUsername(), null, 5, 1, true); // refresh the cache

                    AppSettings.pendingTrip = trip;
                } else {
                    Log.d("ZenlaFenDataStore", "Complete Trip saved failed: queuing: " + queuedOperation);
                    if (resultCallback != null) resultCallback.onValue(null);
                    AppSettings.pendingTrip = null;
                }

                // lastTripAt is updated whether the trip was sent or queued.
                loggedInUser.setLastTripAt(new Date());
                zenlaFen.updateObjOrQueueIfOffline(loggedInUser);

            } catch (FFException e) {
                // keep the trip so that it is saved after the next login
                handleException(e);
                // The trip is parked again after handleException, so the next doLogin retries it.
                pendingTrips.add(trip);
                Log.e("ZenlaFenDataStore", "trip save failed with error. e=" + e);
            }
        }

    }

    public void createTrip(String cabId, Location startLocation, Location endLocation, String fromAddress, String toAddress, float distance, float fare, float waitingTime, float waitingFare, float nightfare, String tariffId, Booking booking, ResultCallback resultCallback) {
        Log.d("ZenlaFenDataStore", "createTrip() called - creating trip vo");

        // Nothing is built or saved unless AppSettings reports an active account.
        if (AppSettings.isActiveAccount2()) {
            try {
                Trip trip = new Trip();
                trip.setCabId(cabId);

                if (startLocation != null) {
                    FFGeoLocation fromLocation = new FFGeoLocation();
                    fromLocation.setLatitude(startLocation.getLatitude());
                    fromLocation.setLongitude(startLocation.getLongitude());
                    trip.setStartLocation(fromLocation);
                }

                if (endLocation != null) {
                    FFGeoLocation toLocation = new FFGeoLocation();
                    toLocation.setLatitude(endLocation.getLatitude());
                    toLocation.setLongitude(endLocation.getLongitude());
                    trip.setEndLocation(toLocation);
                }

                if (fromAddress != null) trip.setFromAddress(fromAddress);
                if (toAddress != null) trip.setToAddress(toAddress);
                trip.setDistance(distance);

                trip.setFare(fare);
                // The waiting time is divided by 60 and floored. For example, 150 gives 150 / 60 =
                // 2.5, which becomes 2.
                trip.setWaitTime((float) Math.floor(waitingTime / 60));
                trip.setWaitCharges(waitingFare);
                trip.setNightCharges(nightfare);
                // The total adds fare, waiting fare, night fare and the stored extras. For
                // example, 100 + 10 + 5 + 3 gives 118; the same extras value is also stored
                // separately below.
                trip.setTotalFare(fare + waitingFare + nightfare + AppSettings.getFloat("extras"));

                if (tariffId != null && tariffId.trim().length() > 0) {
                    // The tariff is fetched only for an id that is not blank; null or whitespace
                    // leaves it unset.
                    trip.setTariff((Tariff) zenlaFen.getObjFromUri("/Tariff/" + tariffId));
                }

                trip.setBooking(booking);
                trip.setAccount(AppSettings.getAccount());

                trip.setExtras(AppSettings.getFloat("extras"));

                trip.setDriver(loggedInUser);

                // Save the trip
                saveTrip(trip, resultCallback);

                // The booking is marked complete after saveTrip returns, even when the trip was
                // queued or parked.
                if (booking != null) {
                    booking.setComplete(true);
                    zenlaFen.updateObjOrQueueIfOffline(booking);
                }
            } catch (FFException e) {
                handleException(e);
            }
        } else {
            Log.d("ZenlaFenDataStore", "Account has expired: Do not save trip");
        }
    }

    private void removeDuplicateOperations(String uriPattern, FFQueuedOperation.QueuedMethod method) {
        // The match below compares the queued uri by substring and the method by equality. For
        // example, passing a user's url with UPDATE_OBJ collects every queued update whose uri
        // contains that url.
        List<FFQueuedOperation> ops = zenlaFen.getQueuedOperations();
        List<FFQueuedOperation> queuedOpsToRemove = new ArrayList<FFQueuedOperation>();

        if (ops != null) {
            // collect the queued operations for this uri and method, from a copy taken under the
            // queue's lock, since the queue's worker may remove operations meanwhile
            for (FFQueuedOperation queuedOperation : ops.toArray(new FFQueuedOperation[0])) {
                if (queuedOperation != null) {
                    String uri = queuedOperation.getQueuedUri();

                    if (uri.contains(uriPattern) && queuedOperation.getQueuedMethod() == method) queuedOpsToRemove.add(queuedOperation);
                }
            }
        }

        // remove them from the queue
        if (queuedOpsToRemove.size() > 0) {
            for (FFQueuedOperation queuedOperation : queuedOpsToRemove) {
                // Each collected operation is removed from the client's queue, so the caller's
                // next update becomes the only pending one.
                zenlaFen.dequeue(queuedOperation);
            }
        }
        Log.d("ZenlaFenDataStore", "duplicate operations removed");
    }

    /**
     * Check whether the current loggedInUser is valid
     *
     * @return false if user is invalid
     */
    boolean isUserValid() {
        boolean retVal;
        // Both a local user object and the client's own login state are needed. After logout
        // loggedInUser is null, so the result is false without asking the client.
        if (loggedInUser == null) {
            Log.d("ZenlaFenDataStore", "user is null");
            retVal = false;
        } else {
            retVal = zenlaFen.isLoggedIn();
            Log.d("ZenlaFenDataStore", "isUserValid = " + retVal);
        }

        return retVal;
    }

    public void deleteTariff(String tariffId) {
        Log.d("ZenlaFenDataStore", "deleteFromServer() called");
        // Offline, or without a valid user, it returns silently. Errors go through handleException
        // and are logged.
        if (!isNetworkAvailable()) {
            return;
        }
        if (!isUserValid()) {
            return;
        }
        try {
            zenlaFen.deleteObjAtUri("/Tariff/" + tariffId);
        } catch (FFException e) {
            handleException(e);
            Log.e("ZenlaFenDataStore", "deleteFromServer failure. e = " + e.getMessage());
        }
    }

    public void checkAccount(String accountId, ResultCallback resultCallback) {
        Log.d("ZenlaFenDataStore", "checkAccount() called. accountId = " + accountId);

        if (!isNetworkAvailable()) {
            Log.d("ZenlaFenDataStore", "checkAccount() network not available. aborting.");
            return;
        }
        try {
            Account account = (Account) zenlaFen.getObjFromUri("/Account/" + accountId);
            // A missing account produces no callback; only an existing account or an error reports
            // back.
            if (account != null) {
                Log.d("ZenlaFenDataStore", "checkAccount() account exists.");
                resultCallback.onObject(account);
            }

        } catch (FFException e) {
            handleException(e);
            Log.d("ZenlaFenDataStore", "checkAccount() failure. e=" + e);
            resultCallback.onError(e);
        }
    }

    public void setAccount(Account account) {
        Log.d("ZenlaFenDataStore", "removeAccount() called. account = " + account);
        // While offline the account is parked, and doLogin passes it back here after the next
        // non-admin login.
        if (!isNetworkAvailable()) {
            // keep the account until the next login
            pendingAccount = account;
        } else {
            if (isUserValid() && isAdmin) {
                //if user is Admin. No need to set account
                Log.e("ZenlaFenDataStore", "MyFFUser loggedIn as Admin. no need to set account.");
            } else {
                Log.e("ZenlaFenDataStore", "Need to implement this");
            }
        }
    }

    void removeAccountMember(Account account) {
        try {
            // The membership record is found by filtering AccountMembers on the account's guid,
            // then this user's name is removed from it.
            String ffRef = "/AccountMembers/(account eq '" + zenlaFen.getMetaDataForObj(account).getGuid() + "')";
            AccountMembers accountMembers = (AccountMembers) zenlaFen.getObjFromUri(ffRef);
            accountMembers.removeUser(loggedInUser.getUserName());
            zenlaFen.updateObjOrQueueIfOffline(accountMembers);
        } catch (FFException e) {
            handleException(e);
            // On failure the account is parked, and doLogin retries the removal after the next
            // non-admin login.
            pendingMembershipAccount = account;
        }
    }

    /**
     * This method should be called to set the loggedInUser's status - Available, Signed out...
     */
    public void setStatus(int status, ResultCallback resultCallback) {
        Log.d("ZenlaFenDataStore", "setStatus() called. status = " + status);
        // Stored before any check, so the value survives for updateLocation and doLogin even when
        // it cannot be sent now.
        this.status = status;
        // For admins the status is not sent, and the callback gets a LoginException.
        if (isUserValid() && isAdmin) {
            Log.e("ZenlaFenDataStore", "MyFFUser loggedIn as Admin. no need to set status.");
            if (resultCallback != null)
                resultCallback.onError(new LoginException("MyFFUser loggedIn as Admin. No need to set status."));
        } else {
            // A valid user gets the status and the current app version in one update, sent now or
            // queued. The callback receives the status as a string.
            if (isUserValid()) {
                try {
                    loggedInUser.setStatus(status);
                    loggedInUser.setAppVersion(AppUtils.getAppVersion(lastAvailableContext));
                    zenlaFen.updateObjOrQueueIfOffline(loggedInUser);

                    if (resultCallback != null) resultCallback.onString(String.valueOf(status));
                } catch (FFException e) {
                    handleException(e);
                    if (resultCallback != null) resultCallback.onError(e);
                }
            } else {
                //user is invalid. Call authenticateUser() to try to login using the stored credentials.
                this.authenticate(lastAvailableContext);
                // The callback gets an error at once while authentication proceeds. The kept
                // status is sent by a later doLogin or location update.
                if (resultCallback != null)
                    resultCallback.onError(new LoginException("MyFFUser is not logged in. Logging in now."));
            }
        }
    }

    private boolean isNetworkAvailable() {
        // The check uses lastAvailableContext, so the answer depends on the last context recorded.
        // Going offline leaves a Mint breadcrumb.
        if (!AppUtils.isNetworkConnected(lastAvailableContext)) {
            Mint.leaveBreadcrumb("ZenlaFenDataStore-networkUnavailable");
            Log.e("ZenlaFenDataStore", "Network not available");
            return false;
        } else {
            return true;
        }
    }

    public void setAppVersion(String versionName) {
        Log.d("ZenlaFenDataStore", "setAppversion() called. versionName = " + versionName);
        // Parked first and cleared only after a successful send, so offline, admin or no-user
        // calls leave it for doLogin.
        pendingVersionName = versionName;
        if (isNetworkAvailable()) {
            if (isUserValid() && isAdmin) {
                Log.e("ZenlaFenDataStore", "MyFFUser loggedIn as Admin. no need to set versionName.");
            } else {
                if (isUserValid()) {
                    try {
                        loggedInUser.setAppVersion(versionName);
                        zenlaFen.updateObjOrQueueIfOffline(loggedInUser);
                        pendingVersionName = null;
                    } catch (FFException e) {
                        handleException(e);
                    }
                }
            }
        }
    }

    public void setUserType(String userType) {
        Log.d("ZenlaFenDataStore", "setUserType() called. userType = " + userType);
        // Offline calls are dropped, and admins or missing users are skipped. Nothing is parked.
        if (isNetworkAvailable()) {
            if (isUserValid() && isAdmin) {
                Log.e("ZenlaFenDataStore", "MyFFUser loggedIn as Admin. no need to set userType.");
            } else {
                if (isUserValid()) {
                    try {
                        // Queued updates of this user are dropped before the new type is set, so
                        // only one update for the user waits in the queue.
                        FFMetaData ffMetaData = zenlaFen.getMetaDataForObj(loggedInUser);
                        if (ffMetaData != null) {
                            removeDuplicateOperations(ffMetaData.getFfUrl(), FFQueuedOperation.QueuedMethod.UPDATE_OBJ);
                        }
                        loggedInUser.setUserType(userType);
                        zenlaFen.updateObjOrQueueIfOffline(loggedInUser);
                    } catch (FFException e) {
                        handleException(e);
                    }
                }
            }
        }
    }

    public void fetchFaresForLocation(String cityName, String distance, ResultCallback rc) {
        try {
            // The extension returns a list of strings. Any FFException gives the callback null
            // without calling handleException, so a lost session here is not broadcast.
            List<String> stringList = zenlaFen.getArrayFromExtension("/ff/ext/getFaresForLocation?location=" + cityName + "&distance=" + distance);
            rc.onList(stringList);
        } catch (FFException e) {
            rc.onList(null);
            e.printStackTrace();
        }
    }

    public void checkTariffsAvailable(String cityName, ResultCallback resultCallback) {
        try {
            // The extension answers whether tariffs exist for the location. Any FFException is
            // reported as false.
            Boolean isTariffAvailable = (Boolean) zenlaFen.getObjFromUri("/ff/ext/areTariffsAvailable" + "?location=" + cityName);
            resultCallback.onBoolean(isTariffAvailable);
        } catch (FFException e) {
            resultCallback.onBoolean(false);
            e.printStackTrace();
        }
    }

    public void acceptBooking(String bookingId, ResultCallback resultCallback) {
        try {
            String uri = "/Booking/" + bookingId;
            FFReadRequest readRequest = zenlaFen.newReadRequest();
            // The booking is read fresh by id, so the driver check below sees the server's current
            // state.
            readRequest.prepareGetFromCollection(uri);
            Booking booking = (Booking) readRequest.execute().getObj();

            if (booking != null) {
                // A booking is claimed only while it has no driver. This user becomes its driver,
                // completion is reset, it is saved with updateObj (not queued), and the cached
                // bookings page is reloaded. A taken or missing booking gives null.
                if (booking.getDriver() == null) {
                    booking.setDriver(loggedInUser);
                    booking.setComplete(false);
                    Booking updatedBooking = zenlaFen.updateObj(booking);
                    fetchBookingsPage(AppSettings.getUsername(), null, 5, 1, true); // refresh the cache

                    resultCallback.onValue(updatedBooking);
                } else {
                    resultCallback.onValue(null);
                }
            } else {
                resultCallback.onValue(null);
            }
        } catch (FFException e) {
            // An FFException is only logged, and the callback is not called.
            Log.d("ZenlaFenDataStore", e.getMessage());
        }
    }

    public void fetchBookings(String userName, int pageSize, int pageNum, ResultCallback resultCallback) {
        fetchBookingsPage(userName, resultCallback, pageSize, pageNum, false);
    }

    public void fetchBookingsPage(String userName, ResultCallback resultCallback, int pageSize, int pageNum, boolean isForce){
        try {
            // The start offset is (pageNum - 1) * pageSize, newest first. For example, pageSize 5
            // and pageNum 3 give start=10, the third page.
            String bookingRelativeUrl = "/FFUser/(userName eq '" + userName + "')/BackReferences.Booking?sort=createdAt desc&count=" + pageSize
                    + "&start=" + ((pageNum - 1) * pageSize);

            FFReadRequest readRequest = zenlaFen.newReadRequest();
            readRequest.prepareGetFromCollection(bookingRelativeUrl);
            // The response is always cached. Unless isForce is set, a cached copy is used when one
            // exists; the forced reads after saving a trip or accepting a booking skip that and
            // refresh the cache.
            readRequest.setCacheResponse(true);
            if (!isForce) readRequest.setUseCachedIfCached(true);

            List<Booking> bookings = readRequest.execute().getObjs();

            // A null callback is allowed, for calls that only refresh the cache.
            if (resultCallback != null) resultCallback.onValue(bookings);
        } catch (FFException e) {
            Log.d("ZenlaFenDataStore", e.getMessage());
        }
    }

    public void fetchTrips(String userName, int pageSize, int pageNum, ResultCallback resultCallback) {
        fetchTripsPage(userName, resultCallback, pageSize, pageNum, false);
    }

    final void fetchTripsPage(String userName, ResultCallback resultCallback, int pageSize, int pageNum, boolean isForce) {
        try {
            // Same paging as fetchBookingsPage. For example, pageSize 10 and pageNum 2 give
            // start=10.
            String searchExpression = "/FFUser/(userName eq '" + userName + "')/BackReferences.Trip?sort=createdAt desc&count=" + pageSize
                    + "&start=" + ((pageNum - 1) * pageSize);
            FFReadRequest readRequest = zenlaFen.newReadRequest();
            readRequest.prepareGetFromCollection(searchExpression);
            readRequest.setCacheResponse(true);
            if (!isForce) readRequest.setUseCachedIfCached(true);
            List<?> trips = readRequest.execute().getObjs();

            if (resultCallback != null) resultCallback.onValue(trips);
        } catch (FFException e) {
            Log.d("ZenlaFenDataStore", e.getMessage());
        }
    }

    public void saveCustomerForTrip(Trip trip, Customer customer, ResultCallback resultCallback) {
        try {
            // The customer is created or queued first so that the trip can reference it.
            zenlaFen.createObjAtUriOrQueueIfOffline(customer, "/Customer");

            trip.setCustomer(customer);
            // A null result means the updated trip reached the server, and the callback gets it.
            // Otherwise the update was queued, and the callback gets null.
            if (zenlaFen.updateObjOrQueueIfOffline(trip) == null) {
                // trip saved to server
                resultCallback.onValue(trip);

            } else {
                //trip saved in queue
                resultCallback.onValue(null);
            }

        } catch (FFException e) {
            handleException(e);
            resultCallback.onValue(null);
        }
    }

    public void sendTripReceipt(Trip trip, ResultCallback resultCallback) {
        try {
            TripReceiptDTO tripReceipt = new TripReceiptDTO();
            tripReceipt.populate(trip);

            // The first element of the extension's integer list is the status, and 1 means the
            // receipt was sent.
            List<Integer> statusList = zenlaFen.postObjToExtension(tripReceipt, "/ff/ext/sendTripReceipt");

            int status = statusList.get(0);

            if (status == 1) {
                // After a send, the trip is marked and the user's receipt count is raised by one,
                // each saved or queued.
                trip.setReceiptSent(true);
                zenlaFen.updateObjOrQueueIfOffline(trip);

                loggedInUser.setReceiptCount(loggedInUser.getReceiptCount() + 1);
                zenlaFen.updateObjOrQueueIfOffline(loggedInUser);

                resultCallback.onBoolean(true);
            } else {
                resultCallback.onBoolean(false);
            }

        } catch (FFException e) {
            handleException(e);
            resultCallback.onBoolean(false);
        }
    }

    public void processPayment(Transaction transaction, ResultCallback resultCallback) {
        try {
            List<Integer> statusList = zenlaFen.postObjToExtension(transaction, "/ff/ext/processPayment");

            int status = statusList.get(0);

            // 200 means the payment went through. The account is then refreshed from the server
            // and stored in AppSettings, but only if the refresh returns an object.
            if (status == 200) {

                Account account = AppSettings.getAccount();
                account = zenlaFen.refreshObj(account);
                if (account != null) AppSettings.setAccount(account);
                resultCallback.onBoolean(true);
            } else {
                resultCallback.onBoolean(false);
            }
        } catch (FFException e) {
            handleException(e);
            resultCallback.onBoolean(false);
        }
    }

    public void fetchRevenueStats(String period, ResultCallback resultCallback) {
        try {
            String uri = "/ff/ext/getRevenueStats?period=" + period;
            FFReadRequest readRequest = zenlaFen.newReadRequest();
            readRequest.prepareGetFromCollection(uri);
            readRequest.setCacheResponse(true);
            // Cached statistics are always used when present, so repeated calls for the same
            // period avoid the network.
            readRequest.setUseCachedIfCached(true);
            Object response = readRequest.execute().getObj();
            if (response != null) {
                if (resultCallback != null) resultCallback.onValue(response);
            } else {
                if (resultCallback != null) resultCallback.onValue(null);
            }
        } catch (FFNoLocalStorageException ffNoLocalStorageException) {
            Log.d("ZenlaFenDataStore", "FFNoLocalStorageException: e = " + ffNoLocalStorageException.getMessage());
            resultCallback.onValue(null);
        } catch (FFException e) {
            Log.d("ZenlaFenDataStore", e.getMessage());
            handleException(e);
            resultCallback.onValue(null);
        }
    }

    public void fetchAccountStats(String period, ResultCallback resultCallback) {
        String uri = "/ff/ext/getAccountStats?period=" + period;
        try {
            FFReadRequest readRequest = zenlaFen.newReadRequest();
            readRequest.prepareGetFromCollection(uri);
            readRequest.setCacheResponse(true);
            // Same cache-first read as fetchRevenueStats, for account statistics of the given
            // period.
            readRequest.setUseCachedIfCached(true);
            Object response = readRequest.execute().getObj();
            if (response != null) {
                resultCallback.onValue(response);
            } else {
                resultCallback.onValue(null);
            }
        } catch (FFNoLocalStorageException ffNoLocalStorageException) {
            Log.d("ZenlaFenDataStore", "FFNoLocalStorageException: e = " + ffNoLocalStorageException.getMessage());
            resultCallback.onValue(null);
        } catch (FFException e) {
            Log.d("ZenlaFenDataStore", e.getMessage());
            handleException(e);
            resultCallback.onValue(null);
        }
    }

    public void expireAccount(ResultCallback resultCallback) {
        try {
            // The extension's response is passed to the callback as it is. An error gives null and
            // is only printed.
            Object expiredTxt = zenlaFen.getObjFromUri("/ff/ext/expireAccount");
            resultCallback.onValue(expiredTxt);
        } catch (FFException e) {
            resultCallback.onValue(null);
            e.printStackTrace();
        }
    }
}
