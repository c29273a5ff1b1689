/*
 * Opens the chat_context.db SQLite file at schema version 13 and creates two chat tables the first
 * time the file is made. On any version change it deletes the chatmsg_list rows and leaves both
 * table definitions in place.
 */
package com.ralnevio.onecityapp.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, "chat_context.db", null, 13);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created only here, because onUpgrade never drops or recreates them. A
		// column added to either statement will not reach a database that already exists on a
		// device.
		db.execSQL("create table chatmsg_list(_id integer primary key autoincrement,userId long,fromID long,nick_name varchar(64),message varchar(1024),time long,read_count int,isRead int)");
		db.execSQL("create table ChatSystemtb(_id integer primary key autoincrement,userId long,fromID long,chatObject int,toID long,Msg varchar(1024),time long,fromName varchar(64),toName varchar(64))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 如果此时表里有数据，就全部删除
		db.execSQL("delete from chatmsg_list");
	}

}
