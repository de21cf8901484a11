/*
 * Sends statistics and order requests to the USDK server as form parameters. Every request starts
 * from commonParams (app id, cp id, channel id, device id, current time); orderParams adds the
 * order's fields, and recordEvent adds the event name, token, user, value and startTime. post()
 * sends to getUsdkUrl plus a path on a new thread and only logs the reply, while getTransId blocks
 * for the reply and reads an order id out of it. initReport should run before the record methods,
 * since it sets the startTime they send.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.upay.net.ConnectionNet;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * Statistics and order ids of the USDK server. Reports are form POSTs sent on a worker thread;
 * getTransId asks on the calling thread.
 */
public class UPayGameStaticsImpl {
	/** Event names of common/reportStatEvent. */
	private static final String EVENT_PRE_LOGIN = "preLogin";
	private static final String EVENT_LOGIN = "login";
	private static final String EVENT_SERVER_ID = "serverId";
	private static final String EVENT_STOP = "gameStop";
	private static final String EVENT_RESTART = "gameRestart";
	private static final String EVENT_LOGOUT = "gameLogout";

	/**
	 * Set by initReport to the current millis and sent as startTime with each stat event; it stays
	 * 0 until initReport runs.
	 */
	private long initTime;

	/**
	 * The USDK base: the test server (with its "upay_sdk/" segment) in debug mode, else the online one.
	 */
	private static String getUsdkUrl(Context context) {
		if (UPayGameChannelHelper.getDebugMode(context)) {
			// The segment and path are appended as plain strings, so the test base must end with a
			// slash: a base "X/" gives "X/upay_sdk/common/genTransId".
			return UPayGameChannelHelper.getUsdkUrlTest(context) + "upay_sdk/";
		}
		return UPayGameChannelHelper.getUsdkUrlOnline(context);
	}

	public void initReport(Context context) {
		initTime = UPayGameChannelHelper.getTime();
	}

	public void reportUserInfo(Context context) {
		HashMap<String, String> params = commonParams(context);
		params.put("model", Build.MODEL);
		params.put("osVersion", Build.VERSION.RELEASE);
		params.put("language", Locale.getDefault().getLanguage());
		params.put("country", Locale.getDefault().getCountry());
		params.put("packageName", context.getPackageName());
		post(context, "common/reportUserInfo", params);
	}

	public void recordPreLogin(String token, String userId, String type, Context context) {
		// preLogin and login send an empty value; serverId, stop, restart and logout pass their
		// own value instead.
		recordEvent(EVENT_PRE_LOGIN, token, userId, type, "", context);
	}

	public void recordLogin(String token, String userId, String type, Context context) {
		recordEvent(EVENT_LOGIN, token, userId, type, "", context);
	}

	public void recordServerId(String token, String userId, String type, String serverId, Context context) {
		recordEvent(EVENT_SERVER_ID, token, userId, type, serverId, context);
	}

	/** time: seconds played before the stop. */
	public void recordGameOnStop(String token, String userId, String type, String time, Context context) {
		recordEvent(EVENT_STOP, token, userId, type, time, context);
	}

	public void recordGameOnRestart(String token, String userId, String type, String time, Context context) {
		recordEvent(EVENT_RESTART, token, userId, type, time, context);
	}

	/** time: seconds of the session that ends. */
	public void recordGameOnLogout(String token, String userId, String type, String time, Context context) {
		recordEvent(EVENT_LOGOUT, token, userId, type, time, context);
	}

	public void reportPayInfo(UserOrder order, Context context) {
		HashMap<String, String> params = orderParams(order, context);
		// The map takes whatever the order holds, including a null transId.
		params.put("transId", order.getTransId());
		post(context, "common/reportPayInfo", params);
	}

	/**
	 * A new order id from the USDK server; null when none came back.
	 */
	public String getTransId(UserOrder order, Context context) {
		HashMap<String, String> params = orderParams(order, context);
		params.put("noticeUrl", order.getNoticeUrl());
		params.put("markMsg", order.getMarkMsg());
		String url = getUsdkUrl(context) + "common/genTransId";
		try {
			JSONObject result = ConnectionNet.connectService(url, params, context);
			LogHelper.out("UPayGameStaticsImpl>---getTransId>---", result);
			// Two checks: statusCode on the wrapper, then respCode inside the body, which arrives
			// as a string in statusInfor and is parsed a second time; a parse failure lands in the
			// catch and gives null.
			if (result != null && result.optInt("statusCode") == 200) {
				JSONObject body = new JSONObject(result.optString("statusInfor"));
				JSONObject data = body.optJSONObject("data");
				if (body.optInt("respCode") == 200 && data != null) {
					// With a null fallback, a body that lacks transId also gives null, the same as
					// a failed request.
					return data.optString("transId", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// A missing service, a denied permission (SecurityException) or a null address all
			// give an empty string, never null.
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	private void recordEvent(String event, String token, String userId, String type, String value, Context context) {
		HashMap<String, String> params = commonParams(context);
		params.put("event", event);
		params.put("type", type);
		params.put("token", token);
		params.put("userId", userId);
		params.put("value", value);
		// Ties each event to the session start kept by initReport.
		params.put("startTime", String.valueOf(initTime));
		post(context, "common/reportStatEvent", params);
	}

	private HashMap<String, String> commonParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", UPayGameChannelHelper.getAppId(context));
		params.put("cpId", UPayGameChannelHelper.getCpId(context));
		params.put("channelId", UPayGameChannelHelper.getPubChannelId(context));
		params.put("deviceId", UPayGameChannelHelper.getDivceUserId(context));
		// Taken fresh on each call, so every report carries the time it was built, not the time of
		// init.
		params.put("time", String.valueOf(UPayGameChannelHelper.getTime()));
		return params;
	}

	private HashMap<String, String> orderParams(UserOrder order, Context context) {
		HashMap<String, String> params = commonParams(context);
		params.put("userId", order.getUserId());
		params.put("serverId", order.getServerId());
		params.put("productId", order.getProductId());
		params.put("goodsName", order.getGoodsName());
		// amount is a double, so 6 becomes "6.0" and 0.99 becomes "0.99".
		params.put("amount", String.valueOf(order.getAmount()));
		params.put("currency", order.getCurrency());
		return params;
	}

	private void post(final Context context, final String path, final HashMap<String, String> params) {
		// The URL, and with it the debug setting, is read on the calling thread before the worker
		// starts.
		final String url = getUsdkUrl(context) + path;
		// One thread per report: reports can reach the server in any order, and the caller never
		// sees the result.
		new Thread() {
			@Override
			public void run() {
				JSONObject result = ConnectionNet.connectService(url, params, context);
				LogHelper.out("UPayGameStaticsImpl>---" + path + ">---", result);
			}
		}.start();
	}
}
