// Stand-in for the Naver Cafe SDK (com.naver.glink.android.sdk.Glink): opening the cafe is only logged.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Glink {
	private static String clientId;
	private static int cafeId;
	private static boolean showWidget = true;

	public static void init(String clientId, String clientSecret, int cafeId) {
		Glink.clientId = clientId;
		Glink.cafeId = cafeId;
	}

	public static void startHome(Activity activity) {
		// Only logs here; the Naver Cafe SDK opens the cafe home screen.
		Log.i("Glink", "cafe " + cafeId + " home opened for " + clientId + " over " + activity.getClass().getSimpleName());
	}

	public static void showWidgetWhenUnloadSdk(Activity activity, boolean show) {
		showWidget = show;
		Log.i("Glink", "widget when unloaded: " + showWidget);
	}
}
