/*
 * Acts as a static entry point that turns each app request (login, tariffs, trips, bookings,
 * stats, status and location updates) into a new AsyncTask and starts it. initialize must come
 * first: it stores the service type, and each other method starts no task while that type is null.
 * The type lives in one static field shared by all callers, so a later initialize replaces it for
 * everyone. The methods return nothing; where a ResultCallback is taken, results come back through
 * it.
 */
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

public class ServiceApi {

    static final String TAG = ServiceApi.class.getSimpleName();

    /**
     * Null until initialize runs; after that, every request method checks it only for null.
     */
    private static String serviceType = null;

    /**
     * Only "zenlafen" starts InitializeTask, but any non-null value enables the other calls. A
     * null type throws.
     */
    public static void initialize(Context context, String type, int appType) {
        Log.i(TAG, "initialize() called");
        serviceType = type;

        if (serviceType.equals("zenlafen")) {
            // appType is used only by InitializeTask.
            new InitializeTask(context, appType).execute();
        }
    }

    public static void authenticateUser(Context context, boolean skipNetworkCheck, boolean silentLogin) {
        Log.i(TAG, "authenticateUser() called");

        if (serviceType != null) {
            // skipNetworkCheck and silentLogin pass through to AuthenticateTask unchanged;
            // executing with an empty Void array is the same as execute() with no arguments.
            new AuthenticateTask(context, skipNetworkCheck, silentLogin).execute(new Void[0]);
        }
    }

    public static void logout(Context context) {
        if (serviceType != null) {
            // The same context is used by LogoutTask for its progress dialog and for the data
            // store logout call.
            new LogoutTask(context).execute(new Void[0]);
        }
    }

    public static void setEntityDetails(String userName, String companyName, final String contactNumber) {
        if (serviceType != null) {
            new EntityDetailsTask(userName, companyName, contactNumber).execute();
        }
    }

    public static void loginAsAdmin(String userName, String password, final Context context) {
        if (serviceType != null) {
            new AdminLoginTask(userName, password, context).execute();
        }
    }

    public static void login(String userName, String password, final Context context) {
        if (serviceType != null) {
            new LoginTask(userName, password, context).execute();
        }
    }

    /**
     * Longitude comes before latitude; GPSService calls it in that order with the last known
     * position.
     */
    public static void updateLocation(final double longitude, final double latitude) {
        if (serviceType != null) {
            new LocationUpdateTask(longitude, latitude).execute();
        }
    }

    /**
     * Nothing is sent and cb is never called while the type is null, so a caller waiting on cb
     * gets no answer before initialize.
     */
    public static void getTariff(final String cityName, final ResultCallback cb) {
        Log.i(TAG, "getTariff() serviceType = " + serviceType);
        if (serviceType != null) {
            new FetchTariffTask(cityName, cb).execute();
        }
    }

    /**
     * Distance, fare and time values are floats here, so callers holding doubles narrow them to
     * about seven significant digits.
     */
    public static void createTrip(final String cabId, final Location startLocation, final Location endLocation,
                                  final String startAddress, final String endAddress, final float distance,
                                  final float fare, final float waitingTime, final float waitingFare,
                                  final float nightFare, final String tariffId, final Booking booking, final ResultCallback callback) {
        Log.i(TAG, "createTrip() serviceType = " + serviceType);
        if (serviceType != null) {
            new TripCreateTask(cabId, startLocation, endLocation, startAddress, endAddress, distance,
                    fare, waitingTime, waitingFare, nightFare, tariffId, booking, callback).execute();
        }
    }

    public static void updateTariffToServer(final Tariff tariff, final String tariffId, final ResultCallback callback) {
        Log.i(TAG, "updateTariffToServer() serviceType = " + serviceType);
        if (serviceType != null) {
            new TariffSaveTask(tariff, tariffId, callback).execute();
        }
    }

    /**
     * Takes no callback, so the caller learns nothing about the outcome.
     */
    public static void deleteFromServer(final String tariffId) {
        Log.i(TAG, "deleteFromServer() serviceType = " + serviceType);
        if (serviceType != null) {
            new DeleteTariffTask(tariffId).execute();
        }
    }

    public static void fetchBooleanResult(String ref, final ResultCallback cb) {
        if (serviceType != null) {
            new BooleanResultTask(ref, cb).execute();
        }
    }

    /**
     * Sends the status with no callback; GPSService uses 1 on entering for-hire mode and 2 when a
     * hire starts.
     */
    public static void setStatus(int status) {
        setStatus(status, null);
    }

    public static void setStatus(int status, final ResultCallback cb) {
        if (serviceType != null) {
            new SetStatusTask(status, cb).execute();
        }
    }

    public static void setUserType(final String userType) {
        if (serviceType != null) {
            new SetUserTypeTask(userType).execute(new Void[0]);
        }
    }

    public static void registerUser(final String userName, final String password, final Context context) {
        if (serviceType != null) {
            new RegisterUserTask(userName, password, context).execute(new Void[0]);
        }
    }

    public static void requestPasswordReset(String userName, final ResultCallback cb) {
        if (serviceType != null) {
            new PasswordResetTask(userName, cb).execute(new Void[0]);
        }
    }

    public static void reLogin() {
        if (serviceType != null) {
            new ReLoginTask().execute(new Void[0]);
        }
    }


    public static void fetchFaresForLocation(String cityName, String distance, final ResultCallback cb) {
        if (serviceType != null) {
            new FaresForLocationTask(cityName, distance, cb).execute(new Void[0]);
        }
    }

    public static void checkTariffsAvailable(String cityName, final ResultCallback cb) {
        if (serviceType != null) {
            new TariffsAvailableTask(cityName, cb).execute(new Void[0]);
        }
    }

    public static void acceptBooking(String bookingId, final ResultCallback cb) {
        if (serviceType != null) {
            new AcceptBookingTask(bookingId, cb).execute();
        }
    }

    /**
     * pageSize and pageNum are passed to the task without any check.
     */
    public static void fetchBookings(String userName, int pageSize, int pageNum, final ResultCallback cb) {
        if (serviceType != null) {
            new BookingsPageTask(userName, pageSize, pageNum, cb).execute();
        }
    }

    public static void fetchTrips(String userName, int pageSize, int pageNum, final ResultCallback cb) {
        if (serviceType != null) {
            new TripsPageTask(userName, pageSize, pageNum, cb).execute();
        }
    }

    /**
     * cb receives the value CustomerTripTask's runInBackground returns, on the main thread.
     */
    public static void saveCustomerTrip(Trip trip, Customer customer, final ResultCallback cb) {
        if (serviceType != null) {
            new CustomerTripTask(trip, customer, cb).execute();
        }
    }

    public static void sendTripReceipt(Trip trip, final ResultCallback cb) {
        if (serviceType != null) {
            new SendReceiptTask(trip, cb).execute();
        }
    }

    /**
     * Like the other calls, it returns at once, and the transaction is handled later on the task's
     * worker thread.
     */
    public static void saveTransaction(Transaction txn, final ResultCallback cb) {
        if (serviceType != null) {
            new TransactionSaveTask(txn, cb).execute();
        }
    }

    public static void fetchRevenueStats(String period, final ResultCallback cb) {
        if (serviceType != null) {
            new RevenueStatsTask(period, cb).execute();
        }
    }

    public static void fetchAccountStats(String period, final ResultCallback cb) {
        if (serviceType != null) {
            new AccountStatsTask(period, cb).execute();
        }
    }

    public static void fetchNoArg(final ResultCallback cb) {
        if (serviceType != null) {
            new NoArgFetchTask(cb).execute();
        }
    }

}
