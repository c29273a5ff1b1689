/*
 * Keeps distinct search keywords in the searchKey table. Each row has a creation time that
 * defaults to local now and an optional comma-separated index_shopId list. Static methods get a
 * database from getDB and run a substring lookup, a delete, an insert-if-absent, a full listing,
 * index parsing and age-based clearing. Each method catches its own exceptions and closes its
 * cursor in finally. Failure gives an empty list, null or false, depending on the method.
 */
package com.ralnevio.onecityapp.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SearKeyDB extends DB {
	private static final String TAG = SearKeyDB.class.getSimpleName();

	// 注意：修改此 表 需要同步修改 SQL_CREATE
	public static final String TABLE_NAME = "searchKey";

	public static final String ID = "_id";
	public static final String KEY = "key";
	public static final String TIME = "time";
	
	public static final String INDEX_SHOPID = "index_shopId";

	/**
	 * Columns are declared in the order _id, key, time, index_shopId. findList reads the keyword
	 * by position, so reordering these columns breaks INDEX_KEY.
	 */
	public static final String SQL_CREATE = "CREATE TABLE ["
			+ TABLE_NAME
			+ "]"
			+ " (["
			+ ID
			+ "] INTEGER NOT NULL PRIMARY KEY autoincrement,["
			+ KEY
			+ "] STRING NOT NULL,["
			+ TIME
			+ "] TIMESTAMP default (datetime('now', 'localtime')),["
			+ INDEX_SHOPID
			+ "] STRING,"
			+ "CONSTRAINT MEM_KEY UNIQUE(" + KEY + "));";
	/**
	 * BASE_INDEX is a running counter: INDEX_ID takes 0 and the pre-increment gives INDEX_KEY 1.
	 * That matches key being the second column in SQL_CREATE.
	 */
	private static int BASE_INDEX = 0;
	static final int INDEX_ID = BASE_INDEX;
	private static final int INDEX_KEY = ++BASE_INDEX;
	private static final String FIND_LIKE_KEY = "SELECT %s FROM %s WHERE key like ?";
	
	
	public static List<String> getLikeKey(String fuzzyNews){
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getDB(false);
		Cursor cursor = null;
		try {
			// The fragment is bound as a query argument and is not spliced into the SQL text.
			// Searching ab binds %ab%, which matches cab or abc. A % or _ inside fuzzyNews still
			// acts as a LIKE wildcard.
			cursor = db.rawQuery(String.format(FIND_LIKE_KEY, KEY,TABLE_NAME),
					new String[]{"%"+fuzzyNews+"%"});
			while(cursor.moveToNext()){
				String key = cursor.getString(cursor.getColumnIndex(KEY));
				if(key!=null) {
					list.add(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(null!=cursor){
				cursor.close();
			}
		}
		return list;
	}
	public static boolean removeKey(String key) {
		boolean flag = false;		
			SQLiteDatabase db = getDB(true);
			long result=0;
			try{	
			    // Returns true only when at least one row matched. A key that is not stored and a
			    // thrown exception both give false.
			    result=db.delete(TABLE_NAME, KEY +"=?", new String[] {key});
			    if (result>0)
			    {
			    	flag = true;
			    }
			}catch (Exception e){
				flag = false;
			}
			return flag;	
	}
	
	/**
	 * 根据key 读取第一条记录中以逗号分隔的 index_shopId 列表
	 * @param key
	 * @return 查询最多返回8条记录
	 */
	public static List<Integer> getIndexsByKey(String key) {

		List<Integer> indexList = new ArrayList<Integer>();
		Cursor cur = null;
		try {
			SQLiteDatabase db = getDB(true);
			cur = db.query(TABLE_NAME, null, KEY + "=?", new String[] { key },
					null, null, null, "8");
			if (cur.moveToNext()) {
				String index_shopId = cur.getString(cur.getColumnIndex(INDEX_SHOPID));
				if (index_shopId != null && index_shopId.length() > 0) {
					// A stored value of 3,17 yields [3, 17]. A non-numeric part makes parseInt
					// throw, and the catch swallows it, so the numbers parsed before that part
					// stay in the returned list.
					String[] shopIds = index_shopId.split(",");
					for (int i = 0; i < shopIds.length; i++) {
						indexList.add(Integer.parseInt(shopIds[i]));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null!=cur){
				cur.close();
			}
		}

		return indexList;
	}
	public static boolean saveKey(String key) {

		// A null or empty key is rejected before any query runs.
		if (!TextUtils.isEmpty(key)) {
			long result = 0;
			Cursor cursor = null;
			SQLiteDatabase db = getDB(true);
			try {
				cursor = db.query(TABLE_NAME, null, KEY + "=?",
						new String[] { key }, null, null, null);
				// Checking for an existing row first returns false for a duplicate, instead of
				// letting the UNIQUE(key) constraint make insertOrThrow throw. The finally block
				// still closes the cursor on this early return.
				if (cursor.getCount() > 0) {
					return false;
				}
				ContentValues values = new ContentValues();
				values.put(KEY, key);
				result = db.insertOrThrow(TABLE_NAME, null, values);
				Log.d(TAG, "saveKey = "+key);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(null!=cursor){
					cursor.close();
				}
			}
			// insertOrThrow returns the new row id, so result stays 0 when the insert throws and
			// the method reports false.
			return result > 0;
		}
		return false;
	}

	public static List<String> findList() {
		Cursor cursor = null;
		List<String> list = null;
		SQLiteDatabase db = getDB(false);
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			int size = cursor.getCount();
			// An empty table gives null, not an empty list, so callers must check for null.
			if (size == 0) {
				return null;
			}
			list = new ArrayList<String>(size);
			while (cursor.moveToNext()) {
				// Position INDEX_KEY is valid here because the null projection selects every
				// column in table order.
				String key = cursor.getString(INDEX_KEY);
				list.add(key);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null!=cursor){
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 删除指定天数之前的关键字
	 */
	public static boolean clearPreNDay(int days) {
		// days <= 0 passes a null filter. days=3 gives "time < datetime('now','localtime','-3 day')".
		String where = null;
		if (days > 0) {
			// 删除X天之前的关键字
			where = TIME + " < datetime('now','localtime','-" + days + " day')";
		}
		// The where text is built from an int, so only digits and a possible minus sign come from
		// the caller.
		return clear(TABLE_NAME, where);
	}

	/** 关键字 存取测试 */
	public static void test() {
		SearKeyDB.saveKey("zhao");
	}
}
