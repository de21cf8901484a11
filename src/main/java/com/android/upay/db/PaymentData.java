/*
 * Singleton SQLite helper over one table of pay reports. Each row holds a transaction id with its
 * signed and encrypted data. insert appends a row, queryData reads all rows oldest first through
 * UserData.rows, and delAll clears the table. The synchronized methods share one helper, so
 * callers on different threads take turns.
 */
package com.android.upay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.upay.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pay reports the server did not take yet; CommonPayActivity sends them again at init.
 */
public class PaymentData extends SQLiteOpenHelper {
	private static final String DB_NAME = "upay_payment.db";
	private static final String TABLE = "payment";
	/**
	 * One helper per process, built on the application context so no Activity is kept alive.
	 */
	private static PaymentData instance;

	private PaymentData(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	/**
	 * synchronized so two first callers cannot each build a helper.
	 */
	public static synchronized PaymentData getInstace(Context context) {
		if (instance == null) {
			instance = new PaymentData(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement _id records insertion order, which queryData sorts by.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Constants.HTTP_TRANSID + " TEXT, " + Constants.HTTP_SIGN_DATA + " TEXT, "
				+ Constants.HTTP_ENCRY_DATA + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized long insert(String transId, String signedData, String encryptedData) {
		ContentValues values = new ContentValues();
		values.put(Constants.HTTP_TRANSID, transId);
		values.put(Constants.HTTP_SIGN_DATA, signedData);
		values.put(Constants.HTTP_ENCRY_DATA, encryptedData);
		// Returns the new row id, or -1 if the insert failed.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** every kept report: transId, signedData, encryptedData */
	public synchronized ArrayList<HashMap<String, String>> queryData() {
		return UserData.rows(getReadableDatabase().query(TABLE, new String[] { Constants.HTTP_TRANSID,
				Constants.HTTP_SIGN_DATA, Constants.HTTP_ENCRY_DATA }, null, null, null, null, "_id"));
	}

	/**
	 * With no where clause, every row is deleted.
	 */
	public synchronized void delAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
