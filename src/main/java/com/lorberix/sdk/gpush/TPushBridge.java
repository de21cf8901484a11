package com.lorberix.sdk.gpush;

import android.content.Context;

import com.lorberix.sdk.util.ResourceUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * The game's push: binds the player's account to this device and keeps the local reminder that
 * is set when the game closes and cleared when the player logs in again.
 */
public class TPushBridge {
	private static final long REMINDER_ID = 1;
	private static final long REMINDER_DELAY = 24 * 60 * 60 * 1000L;
	private static TPushBridge instance;
	private Context context;

	public static synchronized TPushBridge getInstance() {
		if (instance == null) {
			instance = new TPushBridge();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void register(String accountId) {
		JPushInterface.setAlias(context, accountId, null);
	}

	public void clearLocalNotifications() {
		JPushInterface.clearLocalNotifications(context);
	}

	public void registerLocatNotification() {
		String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		String content = context.getString(ResourceUtils.getResIdByName(context, "string", "lorberix_push_reminder"));
		JPushInterface.addLocalNotification(context, REMINDER_ID, title, content,
				System.currentTimeMillis() + REMINDER_DELAY);
	}
}
