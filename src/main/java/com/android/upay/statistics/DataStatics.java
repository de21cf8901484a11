package com.android.upay.statistics;

import android.content.Context;
import android.os.Build;

import com.android.upay.net.ConnectionNet;
import com.android.upay.util.Constants;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;
import com.android.upay.util.VersionInfor;

import java.util.HashMap;

/**
 * Statistics to the statistics server: the device at init and the player's actions (1 register,
 * 2 login, 11 paused, 12 back, 13 logout, 14 closed; value a count or seconds).
 */
public class DataStatics {
	/** elapsedRealtime of the login or of the return to the game; 0 while logged out */
	public static long actionTime = 0;
	/** elapsedRealtime of the last pause */
	public static long eventTime = 0;
	/** true once the session up to the last pause was reported */
	public static boolean closeEvent = false;

	private static final String PATH_USER_INFO = "record/userInfo.json";
	private static final String PATH_USER_ACTION = "record/userAction.json";

	private static DataStatics instance;
	private Context context;

	private DataStatics(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DataStatics getInstance(Context context) {
		if (instance == null) {
			instance = new DataStatics(context);
		}
		return instance;
	}

	/** the device and app, once per init */
	public void reportUserInfo(Context context) {
		HashMap<String, String> params = baseParams();
		params.put("model", Build.MODEL);
		params.put("brand", Build.BRAND);
		params.put("osVersion", Build.VERSION.RELEASE);
		params.put(Constants.HTTP_VERSION, VersionInfor.VERSIONCODE);
		params.put(Constants.HTTP_REGION, UQUtils.getCountryName(this.context));
		params.put("language", java.util.Locale.getDefault().getLanguage());
		send(PATH_USER_INFO, params);
	}

	public void recordUserAction(String token, String userId, String action, Context context, String value) {
		HashMap<String, String> params = baseParams();
		params.put("accessToken", token);
		params.put(Constants.HTTP_USER_ID, userId);
		params.put("action", action);
		params.put("value", value);
		params.put("time", String.valueOf(System.currentTimeMillis()));
		send(PATH_USER_ACTION, params);
	}

	public void recordRegister(String token, String userId, String action, Context context) {
		recordUserAction(token, userId, action, context, "1");
	}

	private HashMap<String, String> baseParams() {
		String[] infor = UQUtils.getAppInfor(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.HTTP_CHANNELID, infor[0]);
		params.put(Constants.HTTP_APP_ID, infor[1]);
		params.put(Constants.HTTP_CP_ID, infor[2]);
		params.put(Constants.HTTP_PUB_CHANNEL, infor[3]);
		params.put(Constants.HTTP_CLIENTID, UQUtils.getUserInfoForLogin("clientId", context));
		params.put(Constants.HTTP_DEVICEID, UQUtils.getDeviceID(context));
		return params;
	}

	private void send(final String path, final HashMap<String, String> params) {
		final String url = Constants.URL_BASE_UPAY_STATICSTICS + path;
		new Thread() {
			public void run() {
				Logger.d("DataStatics " + path + ": " + ConnectionNet.connectService(url, params, context));
			}
		}.start();
	}
}
