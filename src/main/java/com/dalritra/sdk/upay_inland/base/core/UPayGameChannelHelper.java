package com.dalritra.sdk.upay_inland.base.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Reads the channel settings the app ships: manifest meta-data and assets/UPayinland.properties.
 */
public class UPayGameChannelHelper {

	/**
	 * A key of UPayinland.properties, or null when the file or key is missing.
	 */
	public static String getProperty(Context context, String key) {
		try {
			Properties properties = new Properties();
			InputStream is = context.getAssets().open("UPayinland.properties");
			properties.load(is);
			is.close();
			return properties.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The manifest meta-data value of key, or null.
	 */
	public static Object getMetaDataValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.get(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getIsUSDKPermissionCheck(Context context) {
		return getProperty(context, "isUSDKPermissionCheck");
	}

	public static long getTime() {
		return System.currentTimeMillis();
	}

	/**
	 * true selects the test USDK server and the plugin's test mode.
	 */
	public static boolean getDebugMode(Context context) {
		return "true".equals(getProperty(context, "debugMode"));
	}

	public static boolean getLogDebugMode(Context context) {
		return "true".equals(getProperty(context, "logDebugMode"));
	}

	public static String getPubChannelId(Context context) {
		return getProperty(context, "pubChannelId");
	}

	public static String getAppId(Context context) {
		Object value = getMetaDataValue(context, "TAIQI_APP_ID");
		return value == null ? null : value.toString();
	}

	public static String getCpId(Context context) {
		Object value = getMetaDataValue(context, "TAIQI_CP_ID");
		return value == null ? null : value.toString();
	}

	public static String getUsdkUrlOnline(Context context) {
		return getProperty(context, "usdkUrlOnline");
	}

	public static String getUsdkUrlTest(Context context) {
		return getProperty(context, "usdkUrlTest");
	}

	/**
	 * The device's ANDROID_ID; where it has none, an id made once and kept in the preferences.
	 */
	public static String getDivceUserId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("usdk_device", Context.MODE_PRIVATE);
			id = sp.getString("deviceUserId", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("deviceUserId", id).commit();
			}
		}
		return id;
	}
}
