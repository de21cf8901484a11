/*
 * Initialises Glink from app metadata through UQUtils, then opens the cafe home screen and turns
 * off the widget shown after the SDK unloads.
 */
package com.cybelio.naver.cafe;

import android.app.Activity;

import com.android.upay.util.UQUtils;
import com.naver.glink.android.sdk.Glink;

public class NaverCafe {

	public static void initNaverCafe(Activity activity) {

		String clientId = UQUtils.getMeta(activity, "CAFE_CLIENT_ID");
		String clientSecret = UQUtils.getMeta(activity, "CAFE_CLIENT_SECRET");
		// CAFE_ID must resolve to an Integer, or the cast or its unboxing throws.
		int cafeId = (Integer) UQUtils.getMetas(activity, "CAFE_ID");
		Glink.init(clientId, clientSecret, cafeId); //iniialize sdk
		System.out.println(clientId+"--->"+cafeId);
		Glink.startHome(activity); //open cafe home.
		Glink.showWidgetWhenUnloadSdk(activity,false);
	}
}
