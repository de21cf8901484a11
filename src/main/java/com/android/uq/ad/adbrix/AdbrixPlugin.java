/*
 * Forwards game SDK hooks to the Adbrix library. onCreate starts the application, and onResume and
 * onPause open and close a session. User info, retention, first-time and buy calls pass straight
 * through, and trackEvent turns pay events into buys.
 */
package com.android.uq.ad.adbrix;

import android.app.Activity;

import com.android.uq.ad.plugin.core.bean.UQEvent;
import com.android.uq.ad.plugin.core.bean.UserInfor;
import com.android.uq.ad.plugin.core.dev.UQAdMiddleLayer;
import com.android.uq.ad.plugin.params.UQAdConstantValue;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.gson.Gson;

public class AdbrixPlugin extends UQAdMiddleLayer {

	@Override
	public void initUQAdSDK(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {
		IgawCommon.startSession(activity);
	}

	@Override
	public void onPause(Activity activity) {
		IgawCommon.endSession();
	}

	@Override
	public void onCreate(Activity activity) {
		// 启用Adbrix
		IgawCommon.startApplication(activity);
	}

	@Override
	public void setUserInfor(UserInfor userInfor) {
		IgawCommon.setUserId(userInfor.getUserId());
		IgawCommon.setAge(userInfor.getAge());
		int gender = userInfor.getGender();
		// Gender 1 maps to 1, and any other value, such as 0 or 2, maps to 2.
		int igawGender = 2;
		if (gender == 1)
			igawGender = 1;
		IgawCommon.setGender(igawGender);
	}

	@Override
	public void retention(String retentionTag) {
		IgawAdbrix.retention(retentionTag);
	}

	@Override
	public void buy(String productKey) {
		IgawAdbrix.buy(productKey);
	}

	/**
	 * Price and country code are not passed on; only the product key reaches the one-argument buy.
	 */
	@Override
	public void buy(String productKey, double price, String country_code) {
		buy(productKey);
	}

	@Override
	public void firstTimeExperience(String firstTimeExperience) {
		IgawAdbrix.firstTimeExperience(firstTimeExperience);
	}

	@Override
	public void trackEvent(UQEvent event) {
		System.out.println("AdbrixPlugin trackEvent == "
				+ (new Gson()).toJson(event));
		// Only events named UQ_AD_PAY_EVENT become a buy, keyed by the item name, and every event
		// is printed as JSON first.
		if (event.getEventName().equals(UQAdConstantValue.UQ_AD_PAY_EVENT)) {
			System.out.println("AdbrixPlugin" + event.getItemName());
			buy(event.getItemName());
		}

	}

}
