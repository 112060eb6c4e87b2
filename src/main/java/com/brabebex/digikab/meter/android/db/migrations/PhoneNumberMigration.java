package com.brabebex.digikab.meter.android.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.brabebex.digikab.meter.android.db.SqlScriptRunner;

/**
 * Database migration file. This file holds the necessary statements required
 * to upgrade the database to a version higher than the current database.
 */
public class PhoneNumberMigration {
    /**
     * Adds phone_numbers to user_fares_tbl when missing, then fills it per provider and city. It
     * can run again: the probe then succeeds and the updates write the same values.
     */
    public static void applyPhoneNumbers(SQLiteDatabase sqLiteDatabase) {
        String sqlQueriesForPhoneNumbers = "";
        try {
            // This is only a probe. Any failure here, not just a missing column, leads to the
            // ALTER. The column must exist before the script below runs.
            sqLiteDatabase.execSQL("SELECT * FROM user_fares_tbl WHERE phone_numbers = '0' ");
        } catch(Exception exception) {
            // 'phone_numbers' column doesn't exist in the table. So, add it...
            sqLiteDatabase.execSQL("ALTER TABLE user_fares_tbl ADD phone_numbers TEXT");
        }

        // Update all the rows for correcting Delhi keyword
        sqlQueriesForPhoneNumbers +=
         "UPDATE user_cities_tbl SET keywords='delhi' WHERE city like 'New Delhi';";

        // Update all the rows for Meru cab
        sqlQueriesForPhoneNumbers +=
           "UPDATE user_fares_tbl SET phone_numbers='+918044224422' WHERE service_provider like 'Meru Cabs' AND city_id = (SELECT _id FROM user_cities_tbl WHERE city like 'bengaluru');";
        sqlQueriesForPhoneNumbers +=
          "UPDATE user_fares_tbl SET phone_numbers='+911144224422' WHERE service_provider like 'Meru Cabs' AND city_id = (SELECT _id FROM user_cities_tbl WHERE city like 'new delhi');";
        sqlQueriesForPhoneNumbers +=
          "UPDATE user_fares_tbl SET phone_numbers='+912244224422' WHERE service_provider like 'Meru Cabs' AND city_id = (SELECT _id FROM user_cities_tbl WHERE city like 'mumbai');";
        sqlQueriesForPhoneNumbers +=
          "UPDATE user_fares_tbl SET phone_numbers='+914044224422' WHERE service_provider like 'Meru Cabs' AND city_id = (SELECT _id FROM user_cities_tbl WHERE city like 'hyderabad');";

        // Update all the rows for Easy Cab
        sqlQueriesForPhoneNumbers +=
         "UPDATE user_fares_tbl SET phone_numbers='+918043434343' WHERE service_provider like 'Easy Cabs' AND city_id = (SELECT _id FROM user_cities_tbl WHERE city like 'bengaluru');";
        sqlQueriesForPhoneNumbers +=
           "UPDATE user_fares_tbl SET phone_numbers='+911143434343' WHERE service_provider like 'Easy Cabs' AND city_id = (SELECT _id FROM user_cities_tbl WHERE city like 'new delhi');";
        sqlQueriesForPhoneNumbers +=
         "UPDATE user_fares_tbl SET phone_numbers='+912243434343' WHERE service_provider like 'Easy Cabs' AND city_id = (SELECT _id FROM user_cities_tbl WHERE city like 'mumbai');";
        sqlQueriesForPhoneNumbers +=
         "UPDATE user_fares_tbl SET phone_numbers='+914043434343' WHERE service_provider like 'Easy Cabs' AND city_id = (SELECT _id FROM user_cities_tbl WHERE city like 'hyderabad');";

        // Each statement keeps its trailing ';' because all are joined into one string. LIKE
        // without wildcards matches case-insensitively, so 'bengaluru' also matches 'Bengaluru'.
        // If no city matches, city_id = NULL and no row changes.
        SqlScriptRunner.executeScript(sqlQueriesForPhoneNumbers, sqLiteDatabase);

    }


}
