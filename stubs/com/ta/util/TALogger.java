// Stand-in for ThinkAndroid's logger (com.ta.util.TALogger).
package com.ta.util;

import android.util.Log;

public class TALogger {
	public static void d(Class<?> clazz, String message) {
		Log.d(clazz.getSimpleName(), message);
	}
}
