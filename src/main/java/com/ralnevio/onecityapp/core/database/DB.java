package com.ralnevio.onecityapp.core.database;

import android.database.sqlite.SQLiteDatabase;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.utils.Log;

/**
 * Access to the main database (main.db, see DatabaseHelper) for the table classes.
 */
public class DB {

	private static DatabaseHelper mHelper;

	/**
	 * The database, opened with the application context on first use.
	 */
	protected static synchronized SQLiteDatabase getDB(boolean writable) {
		if (mHelper == null) {
			mHelper = new DatabaseHelper(WiseSiteApplication.getContext());
		}
		return writable ? mHelper.getWritableDatabase() : mHelper.getReadableDatabase();
	}

	/**
	 * Deletes the rows of table matching where (every row when where is null). False on error.
	 */
	public static boolean clear(String table, String where) {
		try {
			getDB(true).delete(table, where, null);
			return true;
		} catch (Exception e) {
			Log.w("DB", "clear " + table, e);
			return false;
		}
	}
}
