package com.android.upay.util;

import android.util.Log;

/**
 * SDK log: d only while enabled by setDUG (UserPlugin.enableLog), e always.
 */
public class Logger {
	private static final String TAG = "UPay";
	private static boolean DUG = false;

	public static void setDUG(boolean debug) {
		DUG = debug;
	}

	public static void d(String msg) {
		if (DUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
