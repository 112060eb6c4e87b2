package com.brabebex.digikab.meter.android.db.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database migration file. This file holds the necessary statements required
 * to upgrade the database to a version higher than the current database.
 */
public class ServerIdMigration {
    /**
     * Adds server_id to user_fares_tbl unless the probe query runs; existing rows get NULL there.
     * A second call changes nothing.
     */
    public static void addServerIdColumn(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("SELECT * FROM user_fares_tbl WHERE server_id = '' ");
        } catch(Exception exception) {
            // 'server_id' column doesn't exist in the table. So, add it...
            sqLiteDatabase.execSQL("ALTER TABLE user_fares_tbl ADD server_id TEXT");
        }
    }


}
