/*
 * Opens the main SQLite database, at schema version 8, that holds the search-keyword table defined
 * by SearKeyDB. The one-argument constructor resolves the file location through getDBPath before
 * it hands the path to SQLiteOpenHelper. onUpgrade passes a one-step version difference to
 * alterTable. Any other nonzero difference drops the table and rebuilds it through onCreate.
 */
package com.ralnevio.onecityapp.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import com.ralnevio.onecityapp.utils.Log;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	protected static String DB_NAME = "main.db";
	
	protected static String FILE_SAVE_ROOT = "/wise/";
	
	private static int version =8;
	
	public DatabaseHelper(Context context) {
		// With isMainDB true, API level 8 and above always gets the app's internal database path,
		// whether or not external storage is mounted. Below that level the bare name main.db is
		// passed through.
		this(context, getDBPath(context,true,DB_NAME), null, version);
	}
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initTable(db);
		initData(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With a difference of 1 (for example 7 to 8), alterTable runs, its body is empty, and the
		// existing rows stay. With a difference of 2 (6 to 8), searchKey is dropped and recreated,
		// so all saved keywords are lost.
		int deta = newVersion - oldVersion;

		if (deta != 0) {
			if (deta < 0 || deta > 1) {
				cleanUpDatabase(db);
				onCreate(db);
			} else if (deta == 1) {
				alterTable(db);
			}
		}
	}
	
	private void initTable(SQLiteDatabase db) {
		db.execSQL(SearKeyDB.SQL_CREATE);
	}
	private void alterTable(SQLiteDatabase db) {
		
	}
	private void initData(SQLiteDatabase db) {
		
	}
	private void cleanUpDatabase(SQLiteDatabase db) {
		db.execSQL("DROP TABLE if exists " + SearKeyDB.TABLE_NAME);
	}
	/**
	 * 获取数据库目录
	 * @param context 上下文
	 * @param isMainDB 是否为主数据库
	 * @param dbName 数据库名称
	 */
	public static String getDBPath(Context context,boolean isMainDB,String dbName){
		// Below API level 8 the name is returned unchanged. For a database that is not the main
		// one, on mounted storage, the path becomes the external root plus /wise/databases/ plus
		// the name. If that directory cannot be created, null is returned instead.
		if(Build.VERSION.SDK_INT>=8){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				if(isMainDB){
					dbName = context.getDatabasePath(dbName).getAbsolutePath();
				}else{
					 String db_path = Environment.getExternalStorageDirectory().getAbsolutePath();
					 db_path = db_path+FILE_SAVE_ROOT+"databases/";
					 File databases_file = new File(db_path);
					 if(!databases_file.exists()){
						 boolean isCreateSuccess = databases_file.mkdirs();
						 if(!isCreateSuccess){
							 Log.e("dbhelper", "--->create databases dir fail!");
							 dbName = null;
						 }else{
							 dbName = db_path+dbName;
						 }
					 }else{
						 dbName = db_path+dbName;
					 }
				}
			}else{
				dbName = context.getDatabasePath(dbName).getAbsolutePath();
			}
		}
		return dbName;
	}
	
}
