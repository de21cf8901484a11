package com.lorberix.sdk.util;

import android.content.Context;

public class ResourceUtils {

	/** The id of the resource of that type ("string", "drawable", ...) and name in the app; 0 if none. */
	public static int getResIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
