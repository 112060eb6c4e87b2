/*
 * Runs a SQL script as separate statements split at every semicolon and skips blank pieces; a
 * failing statement is printed, and the rest still run.
 */
package com.brabebex.digikab.meter.android.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SqlScriptRunner {
	public static void executeScript(String script, SQLiteDatabase db) {
		String[] commands = script.split(";");
		for (String sql : commands) {
			if (!sql.trim().equals("")) {
				try {
					db.execSQL(sql);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
