/*
 * UQAdSDK creates subclasses by class name, so a plug-in needs a public no-argument constructor.
 * UQAdSDK forwards the lifecycle hooks, trackEvent and firstTimeExperience; setUserInfor,
 * retention and both buy overloads are not called through it.
 */
package com.android.uq.ad.plugin.core.dev;

import android.app.Activity;

import com.android.uq.ad.plugin.core.bean.UQEvent;
import com.android.uq.ad.plugin.core.bean.UserInfor;

/**
 * Base of every ad plug-in UQAdSDK loads: each call does nothing unless the plug-in overrides it.
 */
public class UQAdMiddleLayer {

	public void initUQAdSDK(Activity activity) {
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void setUserInfor(UserInfor userInfor) {
	}

	public void retention(String retentionTag) {
	}

	public void buy(String productKey) {
	}

	public void buy(String productKey, double price, String country_code) {
	}

	public void firstTimeExperience(String firstTimeExperience) {
	}

	public void trackEvent(UQEvent event) {
	}
}
