// Stand-in for ThinkAndroid's cache helper (com.ta.util.cache.TAExternalOverFroyoUtils).
package com.ta.util.cache;

import android.content.Context;

import java.io.File;

public class TAExternalOverFroyoUtils {

	/** A file of that name in the app's external cache dir, or in its internal one without external storage. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return new File(dir, uniqueName);
	}
}
