/*
 * SQLite helper for the accounts cached on the device, one row per stored account: token, user
 * type, name, ids, source and third-party service. Callers build their own ContentValues and where
 * clauses from the public column names. query returns rows newest first, converted by rows, which
 * PaymentData also uses. The constructor is public, so each caller may hold its own helper, and
 * synchronized only orders calls made on the same instance.
 */
package com.android.upay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The accounts logged in on this device, newest first, for the cached-account login.
 */
public class UserData extends SQLiteOpenHelper {
	private static final String DB_NAME = "upay_user.db";
	private static final String TABLE = "user";

	/**
	 * The column names are public so callers' ContentValues and where clauses use exactly the
	 * table's keys.
	 */
	public static final String COL_ID = "_id";
	public static final String COL_TOKEN = "accessToken";
	public static final String COL_UERRTYPE = "userType";
	public static final String COL_USERNAME = "username";
	public static final String COL_USERID = "userId";
	public static final String COL_DEVID = "deviceId";
	public static final String COL_SOURCE = "source";
	public static final String COL_THIRD_LOGIN = "thirdServiceName";

	public UserData(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_TOKEN + " TEXT, " + COL_UERRTYPE + " TEXT, " + COL_USERNAME + " TEXT, "
				+ COL_USERID + " TEXT, " + COL_DEVID + " TEXT, " + COL_SOURCE + " TEXT, "
				+ COL_THIRD_LOGIN + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized long insert(ContentValues values) {
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** rows as column name to value, newest first */
	public synchronized ArrayList<HashMap<String, String>> query(String selection, String[] selectionArgs) {
		// Null columns select every column, and _id DESC puts the latest insert first.
		return rows(getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null,
				COL_ID + " DESC"));
	}

	/** each row of the cursor as column name to value; closes the cursor */
	static ArrayList<HashMap<String, String>> rows(Cursor cursor) {
		// Each map is keyed by the cursor's own column names, and values are read as strings. A
		// SQL NULL comes back as a null value.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized int deleteUserRecoder(String whereClause, String[] whereArgs) {
		// Returns the number of rows deleted. A null whereClause deletes every row.
		return getWritableDatabase().delete(TABLE, whereClause, whereArgs);
	}

	public synchronized int udateUserInfor(String whereClause, String[] whereArgs, ContentValues values) {
		// Returns the number of rows changed. An empty values set makes SQLiteDatabase.update
		// throw.
		return getWritableDatabase().update(TABLE, values, whereClause, whereArgs);
	}
}
