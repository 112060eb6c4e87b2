/*
 * Manages the SQLite database faremeter at schema version 4 and serves the app's reads and writes
 * of user-entered cities and their fares. openDatabase must be called first: it caches the handle
 * in db, which the queries, inserts, updates and deletes all use. Fare lookups join
 * user_cities_tbl to user_fares_tbl on city_id, and most return cursors already moved to the first
 * row. insertCityAndFare, updateCityAndFare and deleteFare also pass changes to TariffSync when
 * the account is not a member account.
 */
package com.brabebex.digikab.meter.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brabebex.digikab.meter.android.db.migrations.PhoneNumberMigration;
import com.brabebex.digikab.meter.android.db.migrations.ServerIdMigration;
import com.brabebex.digikab.meter.android.location.TariffSync;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.FareRecord;

public class FareDatabase extends SQLiteOpenHelper {
    private static final String logTag = FareDatabase.class.getSimpleName();
    /**
     * Cached handle, set only by openDatabase; until then getDatabase returns null and the query
     * methods have no handle to use.
     */
    private SQLiteDatabase db;

    public FareDatabase(Context context) {
        // When the stored version is lower than 4, the framework calls onUpgrade on first open;
        // when no database exists, it calls onCreate instead.
        super(context, "faremeter", null, 4);
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public void openDatabase() {
        // Opens a new handle only when none is cached or the cached one was closed, so repeated
        // calls reuse one connection. getReadableDatabase normally returns a writable handle,
        // which the insert and delete methods need.
        if (db == null || !db.isOpen()) {
            db = getReadableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        // Closes the cached handle first and then lets the helper close its own.
        if (db != null && db.isOpen())
            db.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database goes through the same steps as an upgrade from version 1, minus the
        // drop: create the tables, then both migrations.
        createTables(db);
        try {
            PhoneNumberMigration.applyPhoneNumbers(db);
            ServerIdMigration.addServerIdColumn(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs for every stored version at or below its threshold, so the steps add up:
        // from version 1 all three run in order, from 2 the phone number and server id steps, and
        // from 3 only the server id step.
        if (oldVersion < 2) {
            // Below version 2 the tables are dropped and recreated, so the rows stored there are
            // lost.
            dropTables(db);
            createTables(db);
        }
        if (oldVersion <= 2) {
            try {
                PhoneNumberMigration.applyPhoneNumbers(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion <= 3) {
            try {
                ServerIdMigration.addServerIdColumn(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the built-in cities_tbl and fares_tbl and the user_ tables with the same columns;
     * the methods here read and write only the user_ tables. All four statements go to
     * SqlScriptRunner as one script.
     */
    private void createTables(SQLiteDatabase db) {
        String createTableQueries = "CREATE TABLE cities_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, city TEXT, keywords TEXT, distance_unit TEXT, fare_unit TEXT); CREATE TABLE fares_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id NUMERIC, service_provider TEXT, min_distance NUMERIC, min_fare NUMERIC, fare_per_unit NUMERIC, free_wait_time NUMERIC, paid_wait_time_units NUMERIC, wait_charge_per_unit NUMERIC, night_charges_start_time TEXT, night_charges_end_time TEXT, night_charges_percent NUMERIC);" +
                                    "CREATE TABLE user_cities_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, city TEXT, keywords TEXT, distance_unit TEXT, fare_unit TEXT); " +
                                    "CREATE TABLE user_fares_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id NUMERIC, service_provider TEXT, min_distance NUMERIC, min_fare NUMERIC, fare_per_unit NUMERIC, free_wait_time NUMERIC, paid_wait_time_units NUMERIC, wait_charge_per_unit NUMERIC, night_charges_start_time TEXT, night_charges_end_time TEXT, night_charges_percent NUMERIC); ";

        SqlScriptRunner.executeScript(createTableQueries, db);
    }

    private void dropTables(SQLiteDatabase db) {
        // Drops all four tables made by createTables; it is called only from onUpgrade, just
        // before they are recreated.
        String dropTableQueries = "DROP TABLE cities_tbl;" + "DROP TABLE fares_tbl;" + "DROP TABLE user_cities_tbl;" + "DROP TABLE user_fares_tbl;";
        SqlScriptRunner.executeScript(dropTableQueries, db);
    }

    /**
     * An SQLException is printed and null is returned, which is why callers test the cursor for
     * null.
     */
    Cursor query(String table, String[] columns, String whereClause, String... whereArgs) {
        Cursor cur = null;
        try {
            cur = db.query(table, columns, whereClause, whereArgs, null, null, null);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }
        return cur;
    }

    /**
     * Same null-on-SQLException rule as query; args bind to the ? placeholders in order.
     */
    Cursor rawQuery(String stm, String... args) {
        Cursor cur = null;
        try {
            cur = db.rawQuery(stm, args);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }
        return cur;
    }

    /**
     * Returns every fare with its city, sorted by city and then by provider, ignoring case. The
     * city key keeps the name _id and the fare key becomes fare_id, so both ids sit in one row.
     * The cursor is not positioned and is null when rawQuery caught an error.
     */
    public Cursor getAllFares() {
        try {
            return rawQuery(
                    "SELECT" +
                            " user_cities_tbl._id," +
                            " user_cities_tbl.city," +
                            " user_cities_tbl.keywords," +
                            " user_cities_tbl.distance_unit," +
                            " user_cities_tbl.fare_unit," +
                            " user_fares_tbl._id as fare_id," +
                            " user_fares_tbl.service_provider," +
                            " user_fares_tbl.min_distance," +
                            " user_fares_tbl.min_fare," +
                            " user_fares_tbl.fare_per_unit," +
                            " user_fares_tbl.wait_charge_per_unit," +
                            " user_fares_tbl.free_wait_time," +
                            " user_fares_tbl.night_charges_start_time," +
                            " user_fares_tbl.night_charges_end_time," +
                            " user_fares_tbl.night_charges_percent," +
                            " user_fares_tbl.phone_numbers," +
                            " user_fares_tbl.server_id" +
                            " FROM user_cities_tbl, user_fares_tbl" +
                            " WHERE user_cities_tbl._id = user_fares_tbl.city_id" +
                            " ORDER BY LOWER(user_cities_tbl.city), LOWER(user_fares_tbl.service_provider) ASC;"
            );
        } catch (SQLException sqe) {
            throw sqe;
        }
    }

    public Cursor searchFares(String searchTerm) {
        Cursor cursor = null;
        // A blank or whitespace-only term returns null without querying, so callers must handle
        // null; a null term throws on trim.
        if (searchTerm.trim().equals("")) {
        } else {
            // The term is wrapped in % on both sides and bound twice, so it matches anywhere in
            // the city name or the keywords, ignoring case: "pun" finds a city named Pune. A % or
            // _ inside the term acts as a LIKE wildcard.
            cursor = rawQuery("SELECT user_cities_tbl.city, user_cities_tbl.distance_unit, user_cities_tbl.fare_unit, user_fares_tbl._id," +
                    " user_fares_tbl.city_id," +
                    " user_fares_tbl.service_provider," +
                    " user_fares_tbl.min_distance," +
                    " user_fares_tbl.min_fare," +
                    " user_fares_tbl.fare_per_unit," +
                    " user_fares_tbl.wait_charge_per_unit," +
                    " user_fares_tbl.free_wait_time," +
                    " user_fares_tbl.night_charges_start_time," +
                    " user_fares_tbl.night_charges_end_time," +
                    " user_fares_tbl.night_charges_percent," +
                    " user_fares_tbl.phone_numbers," +
                    " user_fares_tbl.server_id" +
                    " FROM user_cities_tbl, user_fares_tbl" +
                    " WHERE user_fares_tbl.city_id = user_cities_tbl._id" +
                    " AND (LOWER(user_cities_tbl.city) like LOWER(?)" +
                    " OR LOWER(user_cities_tbl.keywords) like LOWER(?))",
                    "%" + searchTerm + "%", "%" + searchTerm + "%");

            if (cursor != null) {
                cursor.moveToFirst();
            }
        }

        return cursor;
    }

    /**
     * All fares joined to their cities, with keywords, in no set order; the cursor starts at the
     * first row.
     */
    public Cursor getFares() {
        Cursor cur = rawQuery(
                "SELECT" +
                        " user_cities_tbl.city," +
                        " user_cities_tbl.distance_unit," +
                        " user_cities_tbl.fare_unit," +
                        " user_cities_tbl.keywords," +
                        " user_fares_tbl._id," +
                        " user_fares_tbl.city_id," +
                        " user_fares_tbl.service_provider," +
                        " user_fares_tbl.min_distance," +
                        " user_fares_tbl.min_fare," +
                        " user_fares_tbl.fare_per_unit," +
                        " user_fares_tbl.wait_charge_per_unit," +
                        " user_fares_tbl.free_wait_time," +
                        " user_fares_tbl.night_charges_start_time," +
                        " user_fares_tbl.night_charges_end_time," +
                        " user_fares_tbl.night_charges_percent," +
                        " user_fares_tbl.phone_numbers," +
                        " user_fares_tbl.server_id" +
                        " FROM user_cities_tbl, user_fares_tbl" +
                        " WHERE user_fares_tbl.city_id = user_cities_tbl._id"
        );
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public Cursor getFaresByProviderAndCity(String provider, int city_id) {
        Cursor cur = null;
        // A blank provider returns null. city_id is an int, so pasting it into the SQL can only
        // add a number; the provider is bound and compared ignoring case.
        if (provider.trim().equals("")) {
        } else {
            cur = rawQuery(
                    "SELECT" +
                            " user_cities_tbl.city," +
                            " user_cities_tbl.distance_unit," +
                            " user_cities_tbl.fare_unit," +
                            " user_fares_tbl._id," +
                            " user_fares_tbl.city_id," +
                            " user_fares_tbl.service_provider," +
                            " user_fares_tbl.min_distance," +
                            " user_fares_tbl.min_fare," +
                            " user_fares_tbl.fare_per_unit," +
                            " user_fares_tbl.wait_charge_per_unit," +
                            " user_fares_tbl.free_wait_time," +
                            " user_fares_tbl.night_charges_start_time," +
                            " user_fares_tbl.night_charges_end_time," +
                            " user_fares_tbl.night_charges_percent," +
                            " user_fares_tbl.phone_numbers," +
                            " user_fares_tbl.server_id" +
                            " FROM user_cities_tbl, user_fares_tbl" +
                            " WHERE user_fares_tbl.city_id = user_cities_tbl._id AND " +
                            "(user_cities_tbl._id = " + city_id + ") AND (LOWER(user_fares_tbl.service_provider) = LOWER(?" +
                            "))",
                    provider
            );

            if (cur != null) {
                cur.moveToFirst();
            }
        }

        return cur;
    }

    /**
     * One fare joined to its city by fare id, positioned at the first row; the cursor is empty
     * when no fare has that id.
     */
    Cursor getFareById(int fareId) {
        Cursor cur = rawQuery(
                "SELECT" +
                        " user_cities_tbl.city," +
                        " user_cities_tbl.distance_unit," +
                        " user_cities_tbl.fare_unit," +
                        " user_fares_tbl._id," +
                        " user_fares_tbl.city_id," +
                        " user_fares_tbl.service_provider," +
                        " user_fares_tbl.min_distance," +
                        " user_fares_tbl.min_fare," +
                        " user_fares_tbl.fare_per_unit," +
                        " user_fares_tbl.wait_charge_per_unit," +
                        " user_fares_tbl.free_wait_time," +
                        " user_fares_tbl.night_charges_start_time," +
                        " user_fares_tbl.night_charges_end_time," +
                        " user_fares_tbl.night_charges_percent," +
                        " user_fares_tbl.phone_numbers," +
                        " user_fares_tbl.server_id" +
                        " FROM user_cities_tbl, user_fares_tbl" +
                        " WHERE user_fares_tbl.city_id = user_cities_tbl._id AND (user_fares_tbl._id = " + fareId +
                        ");"
        );
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * The parameters arrive as provider then city, but the placeholders bind city first and then
     * provider. String.valueOf turns a null city into the text "null". A blank provider returns
     * null without querying.
     */
    public Cursor getFaresByCityAndProvider(String provider, String city) {
        Cursor cur = null;
        if (provider.trim().equals("")) {

        } else {
            cur = rawQuery(
                    "SELECT" +
                            " user_cities_tbl.city," +
                            " user_cities_tbl.distance_unit," +
                            " user_cities_tbl.fare_unit," +
                            " user_fares_tbl._id," +
                            " user_fares_tbl.city_id," +
                            " user_fares_tbl.service_provider," +
                            " user_fares_tbl.min_distance," +
                            " user_fares_tbl.min_fare," +
                            " user_fares_tbl.fare_per_unit," +
                            " user_fares_tbl.wait_charge_per_unit," +
                            " user_fares_tbl.free_wait_time," +
                            " user_fares_tbl.night_charges_start_time," +
                            " user_fares_tbl.night_charges_end_time," +
                            " user_fares_tbl.night_charges_percent," +
                            " user_fares_tbl.phone_numbers," +
                            " user_fares_tbl.server_id" +
                            " FROM user_cities_tbl, user_fares_tbl" +
                            " WHERE user_fares_tbl.city_id = user_cities_tbl._id AND (LOWER(user_cities_tbl.city) = LOWER(?)) AND (LOWER(user_fares_tbl.service_provider) = LOWER(?" +
                            "))",
                    String.valueOf(city), provider);

            if (cur != null) {
                cur.moveToFirst();
            }
        }

        return cur;
    }

    /**
     * Delegates with no server id, so the new fare is submitted to the server unless the account
     * is a member account.
     */
    public Long insertCityAndFare(String city, String keywords, String distance_unit, String fare_unit, String service_provider,
                                  double min_distance, double min_fare, double fare_per_unit, double wait_charge_per_unit, double free_wait_time,
                                  String night_charges_start_time, String night_charges_end_time, double night_charges_percent, String phoneNumbers) {
        return insertCityAndFare(city, keywords, distance_unit, fare_unit, service_provider, min_distance, min_fare, fare_per_unit,
                wait_charge_per_unit, free_wait_time, night_charges_start_time, night_charges_end_time, night_charges_percent, phoneNumbers, null);
    }

    public Long insertCityAndFare(String city, String keywords, String distance_unit, String fare_unit, String service_provider,
                                  double min_distance, double min_fare, double fare_per_unit, double wait_charge_per_unit, double free_wait_time,
                                  String night_charges_start_time, String night_charges_end_time, double night_charges_percent, String phoneNumbers,
                                  String server_id) {
        // The method returns the user_fares_tbl row id, or -1 when that insert fails; the city id
        // is only a step on the way.
        Long id = null;


        // The city is matched ignoring case, so "Pune" and "pune" share one row, and a matched row
        // keeps its own keywords and units rather than taking these arguments.
        Cursor cursor = query("user_cities_tbl", new String[]{"_id"}, "LOWER(city)=LOWER(?)", String.valueOf(city));
        ContentValues cv = new ContentValues();

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        } else {
            cv.put("city", city);
            cv.put("keywords", keywords);
            cv.put("distance_unit", distance_unit);
            cv.put("fare_unit", fare_unit);

            id = db.insert("user_cities_tbl", null, cv);

            // Clearing keeps the city columns out of the fare insert that reuses this
            // ContentValues.
            cv.clear();
        }

        if (cursor != null) {
            cursor.close();
        }

        cv.put("city_id", id);
        cv.put("service_provider", service_provider);
        cv.put("min_distance", min_distance);
        cv.put("min_fare", min_fare);
        cv.put("fare_per_unit", fare_per_unit);
        cv.put("wait_charge_per_unit", wait_charge_per_unit);
        cv.put("free_wait_time", free_wait_time);
        cv.put("night_charges_start_time", night_charges_start_time);
        cv.put("night_charges_end_time", night_charges_end_time);
        cv.put("night_charges_percent", night_charges_percent);
        // Phone numbers given as the text "null" or as an empty string are stored as SQL NULL; any
        // other value, including a real null, is stored as given.
        cv.put("phone_numbers", (phoneNumbers != null && (phoneNumbers.equals("null") || phoneNumbers.equals("")) ? null : phoneNumbers));
        // "null" and empty server ids count as missing
        if (server_id != null && (server_id.equals("null") || server_id.equals(""))) {
            server_id = null;
        }
        cv.put("server_id", server_id);

        id = db.insert("user_fares_tbl", null, cv);

        // A record is submitted only after a successful insert with no server id, outside member
        // accounts; a fare inserted with a server id is not submitted. The record carries the
        // row's values as strings, with serverId null.
        if (id > -1) {
            if (server_id == null) {
                if (!AppSettings.isMemberAccount()) {
                    TariffSync tariffSync = new TariffSync();
                    FareRecord fareRecord = new FareRecord();
                    fareRecord.city = city;
                    fareRecord.keywords = keywords;
                    fareRecord.distanceUnit = distance_unit;
                    fareRecord.fareUnit = fare_unit;
                    fareRecord.serviceProvider = service_provider;
                    fareRecord.minDistance = String.valueOf(min_distance);
                    fareRecord.minFare = String.valueOf(min_fare);
                    fareRecord.farePerUnit = String.valueOf(fare_per_unit);
                    fareRecord.waitChargePerUnit = String.valueOf(wait_charge_per_unit);
                    fareRecord.freeWaitTime = String.valueOf(free_wait_time);
                    fareRecord.nightChargesStartTime = night_charges_start_time;
                    fareRecord.nightChargesEndTime = night_charges_end_time;
                    fareRecord.nightChargesPercent = String.valueOf(night_charges_percent);
                    fareRecord.serverId = server_id;
                    tariffSync.submitTariff(fareRecord);
                }
            }
        }

        return id;
    }

    /**
     * Inserts a city without checking for an existing name and returns its row id, or -1 on
     * failure.
     */
    public Long insertCity(String name, String keywords, String distance_unit, String fare_unit) {
        Long id = null;

        ContentValues cv = new ContentValues();
        cv.put("city", name);
        cv.put("keywords", keywords);
        cv.put("distance_unit", distance_unit);
        cv.put("fare_unit", fare_unit);

        id = db.insert("user_cities_tbl", null, cv);

        return id;
    }

    /**
     * Stores the city id text as given, without looking the city up or setting server_id, and
     * sends nothing to the server; returns the row id or -1.
     */
    public Long insertFare(String cityId, String serviceProvider, double minDistance, double minFare, double farePerUnit, double freeWaitingTimeUnits, double waitChargePerUnit, final String nightChargesStartTime, final String nightChargesEndTime, final double nightChargesPercent, String phoneNumbers) {
        Long id;
        ContentValues cv = new ContentValues();
        cv.put("city_id", cityId);
        cv.put("service_provider", serviceProvider);
        cv.put("min_distance", minDistance);
        cv.put("min_fare", minFare);
        cv.put("fare_per_unit", farePerUnit);
        cv.put("wait_charge_per_unit", waitChargePerUnit);
        cv.put("free_wait_time", freeWaitingTimeUnits);
        cv.put("night_charges_start_time", nightChargesStartTime);
        cv.put("night_charges_end_time", nightChargesEndTime);
        cv.put("night_charges_percent", nightChargesPercent);
        cv.put("phone_numbers", (phoneNumbers != null && (phoneNumbers.equals("null") || phoneNumbers.equals("")) ? null : phoneNumbers));

        id = db.insert("user_fares_tbl", null, cv);

        return id;
    }

    /**
     * Leaves city_id and server_id as stored and returns true when at least one row matched
     * fareId. Nothing is sent to the server.
     */
    public boolean updateFare(int fareId, String serviceProvider, double minDistance, double minFare, double farePerUnit, double freeWaitingTimeUnits, double waitChargePerUnit, final String nightChargesStartTime, final String nightChargesEndTime, final double nightChargesPercent, String phoneNumbers) {
        boolean update = false;
        ContentValues cv = new ContentValues();
        cv.put("service_provider", serviceProvider);
        cv.put("min_distance", minDistance);
        cv.put("min_fare", minFare);
        cv.put("fare_per_unit", farePerUnit);
        cv.put("wait_charge_per_unit", waitChargePerUnit);
        cv.put("free_wait_time", freeWaitingTimeUnits);
        cv.put("night_charges_start_time", nightChargesStartTime);
        cv.put("night_charges_end_time", nightChargesEndTime);
        cv.put("night_charges_percent", nightChargesPercent);
        cv.put("phone_numbers", (phoneNumbers != null && (phoneNumbers.equals("null") || phoneNumbers.equals("")) ? null : phoneNumbers));

        int cnt = db.update("user_fares_tbl", cv, "_id=" + fareId, null);

        if (cnt > 0) {
            update = true;
        }

        return update;
    }

    public void clearUserData() {
        // The where clause "1" deletes every row while making delete report how many were removed.
        db.delete("user_cities_tbl", "1", null);
        // Removing the sqlite_sequence entry resets AUTOINCREMENT, so the next city inserted gets
        // _id 1 again; cities_tbl and fares_tbl are left as they are.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'user_cities_tbl'");
        db.delete("user_fares_tbl", "1", null);
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'user_fares_tbl'");
    }

    int deleteCity(long cityId) {
        // Returns 0 or 1, since _id is the primary key; fares that point at the city are not
        // touched.
        return db.delete("user_cities_tbl", "_id=" + cityId, null);
    }

    /**
     * Stays -1 when something throws before the fare delete; for example, when no fare has this
     * id, reading the first row raises CursorIndexOutOfBoundsException.
     */
    public int deleteFare(long fareId) {
        int deleted = -1;
        Cursor cursor = null;

        try {
            // city_id and server_id are read before the delete, because the row is gone afterwards
            // and both are needed by the later steps.
            cursor = query("user_fares_tbl", new String[]{"city_id", "server_id"}, "_id=" + fareId);

            if (cursor != null) {
                cursor.moveToFirst();
            }

            int cityId = 0;
            String serverId = null;

            if (cursor != null) {
                cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
            }

            serverId = cursor.getString(cursor.getColumnIndex("server_id"));
            cursor.close();

            deleted = db.delete("user_fares_tbl", "_id=" + fareId, null);

            // A city left with no fares is removed as well, and deleted then holds the city count.
            // With city 7 holding one fare, both rows go and deleted is 1 from the city delete;
            // with two fares only the fare row goes and deleted is 1 from the fare delete.
            cursor = rawQuery("SELECT * FROM user_fares_tbl WHERE city_id=" + cityId);

            if (cursor.getCount() == 0) {
                deleted = deleteCity(cityId);
            }
            // The server tariff is removed using the server id read above, whenever the last
            // delete reported a row and the account is not a member account.
            if (deleted > 0) {
                if (!AppSettings.isMemberAccount()) {
                    TariffSync tariffSync = new TariffSync();
                    tariffSync.removeTariff(serverId);
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e(logTag, "Exception occurred: " + e);
        } catch (Exception e) {
            Log.e(logTag, "Exception occurred: " + e);
        } finally {
            // Closes whichever cursor is current, which on the normal path is the second one.
            if (cursor != null)
                cursor.close();
        }

        return deleted;
    }

    public boolean updateCityAndFare(long cityId, long fareId, String city, String keywords, String distance_unit, String fare_unit, String service_provider,
                                     double min_distance, double min_fare, double fare_per_unit, double wait_charge_per_unit, double free_wait_time,
                                     String night_charges_start_time, String night_charges_end_time, double night_charges_percent, String phoneNumbers) {

        // Delegates with no server id, which leaves the stored server_id unchanged.
        return updateCityAndFare(cityId, fareId, city, keywords, distance_unit, fare_unit, service_provider,
                min_distance, min_fare, fare_per_unit, wait_charge_per_unit, free_wait_time,
                night_charges_start_time, night_charges_end_time, night_charges_percent, phoneNumbers, null);
    }

    public boolean updateCityAndFare(long cityId, long fareId, String city, String keywords, String distance_unit, String fare_unit, String service_provider,
                                     double min_distance, double min_fare, double fare_per_unit, double wait_charge_per_unit, double free_wait_time,
                                     String night_charges_start_time, String night_charges_end_time, double night_charges_percent, String phoneNumbers, String server_id) {
        boolean update = false;

        ContentValues cv = new ContentValues();
        cv.put("city", city);
        cv.put("keywords", keywords);
        cv.put("distance_unit", distance_unit);
        cv.put("fare_unit", fare_unit);

        // The city row is updated in place, so every fare of that city sees the new name and
        // units.
        int rc1 = db.update("user_cities_tbl", cv, "_id=" + cityId, null);

        cv.clear();
        cv.put("service_provider", service_provider);
        cv.put("min_distance", min_distance);
        cv.put("min_fare", min_fare);
        cv.put("fare_per_unit", fare_per_unit);
        cv.put("wait_charge_per_unit", wait_charge_per_unit);
        cv.put("free_wait_time", free_wait_time);
        cv.put("night_charges_start_time", night_charges_start_time);
        cv.put("night_charges_end_time", night_charges_end_time);
        cv.put("night_charges_percent", night_charges_percent);
        cv.put("phone_numbers", (phoneNumbers != null && (phoneNumbers.equals("null") || phoneNumbers.equals("")) ? null : phoneNumbers));
        // "null" and empty server ids count as missing; a missing one leaves the stored id untouched
        if (server_id != null && (server_id.equals("null") || server_id.equals(""))) {
            server_id = null;
        }
        if (server_id != null) {
            cv.put("server_id", server_id);
        }

        int rc2 = db.update("user_fares_tbl", cv, "_id=" + fareId, null);

        // True when either the city row or the fare row changed.
        update = rc1 + rc2 > 0;
        if (update) {
            // Runs only when no server id was passed and the account is not a member account. The
            // stored id is read back, and only a fare that already has one starts a sync, which is
            // keyed by the city name.
            if (server_id == null) {
                if (!AppSettings.isMemberAccount()) {
                    Cursor cursor = getFareById((int) fareId);
                    // getFareById has already moved to the first row; moving again returns false
                    // on an empty result and skips the sync.
                    if (cursor.moveToFirst()) {
                        String serverId = cursor.getString(cursor.getColumnIndexOrThrow("server_id"));
                        if (serverId != null) {
                            TariffSync tariffSync = new TariffSync();
                            FareRecord fareRecord = new FareRecord();
                            fareRecord.city = city;
                            fareRecord.keywords = keywords;
                            fareRecord.distanceUnit = distance_unit;
                            fareRecord.fareUnit = fare_unit;
                            fareRecord.serviceProvider = service_provider;
                            fareRecord.minDistance = String.valueOf(min_distance);
                            fareRecord.minFare = String.valueOf(min_fare);
                            fareRecord.farePerUnit = String.valueOf(fare_per_unit);
                            fareRecord.waitChargePerUnit = String.valueOf(wait_charge_per_unit);
                            fareRecord.freeWaitTime = String.valueOf(free_wait_time);
                            fareRecord.nightChargesStartTime = night_charges_start_time;
                            fareRecord.nightChargesEndTime = night_charges_end_time;
                            fareRecord.nightChargesPercent = String.valueOf(night_charges_percent);
                            fareRecord.serverId = serverId;
                            tariffSync.syncLocalToServer(fareRecord.city);
                        }
                    }
                    cursor.close();
                }
            }
        }

        return update;
    }

    public Cursor getCityNames() {
        Cursor cursor = null;

        try {
            // Ids and names of all user cities in storage order, not positioned; null when
            // rawQuery caught an SQL error.
            cursor = rawQuery("SELECT user_cities_tbl._id, user_cities_tbl.city FROM user_cities_tbl;");
        } catch (SQLException sqe) {
            throw sqe;
        }
        return cursor;
    }

    public boolean isCityTableEmpty() {
        // Counts the rows of the user city table only; the fare table is not checked.
        long rows = DatabaseUtils.queryNumEntries(db, "user_cities_tbl");
        return (rows == 0);
    }
}
