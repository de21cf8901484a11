package com.lorberix.sdk.upush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Registers the app with the push service at start; its registration id is the device token.
 */
public class UPushBrdge {
	private static UPushBrdge instance;
	private Context context;

	public static synchronized UPushBrdge getInstance() {
		if (instance == null) {
			instance = new UPushBrdge();
		}
		return instance;
	}

	public void register(Context context) {
		this.context = context.getApplicationContext();
		JPushInterface.init(this.context);
	}

	public String getDeviceToken() {
		return JPushInterface.getRegistrationID(context);
	}
}
