/*
 * Reads and writes string settings in one private SharedPreferences file shared by every call.
 */
package com.lorberix.dgs;

import android.content.Context;

/**
 * The game's own settings, kept as strings in SharedPreferences.
 */
public class PreferencesUtils {
	private static final String PREFERENCES_NAME = "lorberix_dgs";

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * commit writes synchronously and returns whether the write reached storage.
	 */
	public static boolean putString(Context context, String key, String value) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
