/*
 * Opens the SQLite database "weibokey.db" at schema version 1 and, when it is first created, makes
 * an oauthKey table holding a type, user name, token and several ID and key strings per row.
 * onUpgrade is empty, so raising the version number would leave the existing schema unchanged.
 */
package com.ralnevio.onecityapp.shop.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, "weibokey.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An "integer primary key" column aliases SQLite's rowid, so id is assigned automatically
		// when an insert omits it.
		String sql = "create table oauthKey(id integer primary key,weibotype varchar(20),userName varchar(40),token varchar(200),openId varchar(200),clientId varchar(200),openKey varchar(200))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
