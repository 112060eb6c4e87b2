package com.brabebex.digikab.meter.android.service;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.brabebex.digikab.meter.android.vo.ff.Tariff;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

/**
 * Static entry point to the backend. Every call starts a new AsyncTask, and does nothing, without
 * invoking any callback, until initialize has set serviceType.
 */
public class ServiceApi {

    static final String TAG = ServiceApi.class.getSimpleName();

    private static String serviceType = null;

    /**
     * Only "zenlafen" starts InitializeTask, but any non-null value enables the other calls. A
     * null globalRoot throws.
     */
    public static void initialize(Context context, String globalRoot, int repo) {
        Log.i(TAG, "initialize() called");
        serviceType = globalRoot;

        if (serviceType.equals("zenlafen")) {
            new InitializeTask(context, repo).execute();
        }
    }

    public static void authenticateUser(Context context, boolean silent, boolean refresh) {
        Log.i(TAG, "authenticateUser() called");

        if (serviceType != null) {
            new AuthenticateTask(context, silent, refresh).execute(new Void[0]);
        }
    }

    public static void logout(Context context) {
        if (serviceType != null) {
            new LogoutTask(context).execute(new Void[0]);
        }
    }

    public static void callServer(String func, String callArgs, final String objId) {
        if (serviceType != null) {
            new EntityDetailsTask(func, callArgs, objId).execute();
        }
    }

    public static void callWithContext(String func, String callArgs, final Context context) {
        if (serviceType != null) {
            new AdminLoginTask(func, callArgs, context).execute();
        }
    }

    public static void callWithContextFlag(String func, String callArgs, final Context context) {
        if (serviceType != null) {
            new LoginTask(func, callArgs, context).execute();
        }
    }

    public static void updateLocation(final double longitude, final double latitude) {
        if (serviceType != null) {
            new LocationUpdateTask(longitude, latitude).execute();
        }
    }

    public static void getTariff(final String keyRef, final ResultCallback cb) {
        Log.i(TAG, "getTariff() serviceType = " + serviceType);
        if (serviceType != null) {
            new FetchTariffTask(keyRef, cb).execute();
        }
    }

    public static void createTrip(final String country, final Location location, final Location lastLocation,
                                  final String startAddress, final String endAddress, final float distance,
                                  final float waitTime, final float heading, final float speed,
                                  final float total, final String uploadId, final Booking b, final ResultCallback callback) {
        Log.i(TAG, "createTrip() serviceType = " + serviceType);
        if (serviceType != null) {
            new TripCreateTask(country, location, lastLocation, startAddress, endAddress, distance,
                    waitTime, heading, speed, total, uploadId, b, callback).execute();
        }
    }

    public static void updateTariffToServer(final Tariff t, final String country, final ResultCallback callback) {
        Log.i(TAG, "updateTariffToServer() serviceType = " + serviceType);
        if (serviceType != null) {
            new TariffSaveTask(t, country, callback).execute();
        }
    }

    public static void deleteFromServer(final String objId) {
        Log.i(TAG, "deleteFromServer() serviceType = " + serviceType);
        if (serviceType != null) {
            new DeleteTariffTask(objId).execute();
        }
    }

    public static void fetchBooleanResult(String ref, final ResultCallback cb) {
        if (serviceType != null) {
            new BooleanResultTask(ref, cb).execute();
        }
    }

    /**
     * Passes a null callback, so callers get no result back.
     */
    public static void fetchIndexed(int repo) {
        fetchIndexed(repo, null);
    }

    public static void fetchIndexed(int repo, final ResultCallback cb) {
        if (serviceType != null) {
            new SetStatusTask(repo, cb).execute();
        }
    }

    public static void deleteKey(final String keyRef) {
        if (serviceType != null) {
            new SetUserTypeTask(keyRef).execute(new Void[0]);
        }
    }

    public static void saveService(final String url, final String appId, final Context context) {
        if (serviceType != null) {
            new RegisterUserTask(url, appId, context).execute(new Void[0]);
        }
    }

    public static void fetchString(String keyRef, final ResultCallback cb) {
        if (serviceType != null) {
            new PasswordResetTask(keyRef, cb).execute(new Void[0]);
        }
    }

    public static void resetCache() {
        if (serviceType != null) {
            new ReLoginTask().execute(new Void[0]);
        }
    }


    public static void fetchList(String keyRef, String field, final ResultCallback cb) {
        if (serviceType != null) {
            new FaresForLocationTask(keyRef, field, cb).execute(new Void[0]);
        }
    }

    public static void fetchBoolean(String keyRef, final ResultCallback cb) {
        if (serviceType != null) {
            new TariffsAvailableTask(keyRef, cb).execute(new Void[0]);
        }
    }

    public static void fetchObject(String keyRef, final ResultCallback cb) {
        if (serviceType != null) {
            new AcceptBookingTask(keyRef, cb).execute();
        }
    }

    public static void fetchObjectRange(String keyRef, int offset, int limit, final ResultCallback cb) {
        if (serviceType != null) {
            new BookingsPageTask(keyRef, offset, limit, cb).execute();
        }
    }

    public static void queryRange(String ref, int offset, int limit, final ResultCallback cb) {
        if (serviceType != null) {
            new TripsPageTask(ref, offset, limit, cb).execute();
        }
    }

    public static void saveCustomerTrip(Trip trip, Customer customer, final ResultCallback cb) {
        if (serviceType != null) {
            new CustomerTripTask(trip, customer, cb).execute();
        }
    }

    public static void saveTrip(Trip trip, final ResultCallback cb) {
        if (serviceType != null) {
            new SendReceiptTask(trip, cb).execute();
        }
    }

    public static void saveTransaction(Transaction txn, final ResultCallback cb) {
        if (serviceType != null) {
            new TransactionSaveTask(txn, cb).execute();
        }
    }

    public static void fetchRemote(String ref, final ResultCallback cb) {
        if (serviceType != null) {
            new RevenueStatsTask(ref, cb).execute();
        }
    }

    public static void fetchRemoteByName(String ref, final ResultCallback cb) {
        if (serviceType != null) {
            new AccountStatsTask(ref, cb).execute();
        }
    }

    public static void fetchNoArg(final ResultCallback cb) {
        if (serviceType != null) {
            new NoArgFetchTask(cb).execute();
        }
    }

}
