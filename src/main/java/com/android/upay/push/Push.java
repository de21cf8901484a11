/*
 * Wraps the JPush SDK for one Activity. init starts the SDK and then runs the resume step. setTag
 * tags the device with a single name and installs a basic notification style. stopJpush and
 * startJpush pause and resume delivery.
 */
package com.android.upay.push;

import android.app.Activity;
import android.app.Notification;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.android.upay.util.Logger;

import java.util.Set;
import java.util.TreeSet;

public class Push {
	/**
	 * Most SDK calls use this Activity's application context; setTag passes the Activity itself.
	 */
	private Activity activity;

	public Push(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(activity.getApplicationContext());
		Logger.d("Jpush init");
		// Resuming right after init turns delivery on and logs the registration ID straight away.
		onReasume();
	}

	public void onReasume() {
		JPushInterface.onResume(activity.getApplicationContext());
		JPushInterface.resumePush(activity.getApplicationContext());
		String registrationID = JPushInterface.getRegistrationID(activity
				.getApplicationContext());
		Logger.e("Jpush registrationID: " + registrationID);
	}

	public void setTag(String activityName) {
		// The set holds only the given name; the null callback means the result of setTags is not
		// reported.
		Set<String> tags = new TreeSet<String>();
		tags.add(activityName);
		JPushInterface.setTags(activity, tags, null);
		setStyleBasic();
		Logger.e("Jpush registrationID activity :"
				+ activity.getClass().getSimpleName());
	}

	/**
	 * 简单样式
	 */
	private void setStyleBasic() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				activity);
		// The status bar uses the app's own icon.
		builder.statusBarDrawable = activity.getApplicationInfo().icon;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为声音
		JPushInterface
				.setPushNotificationBuilder(
						0,
						builder);
	}

	/**
	 * Uses the Activity passed in, not the field.
	 */
	public void stopJpush(Activity activity) {
		JPushInterface.stopPush(activity);
	}

	public void startJpush(Activity activity) {
		JPushInterface.resumePush(activity);
	}
}
