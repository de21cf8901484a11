package com.android.upay.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.upay.bean.LoginRequest;
import com.android.upay.bean.UserOrder;
import com.android.upay.db.DbTool;
import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.listener.CallbackListener;
import com.android.upay.listener.UQBind2Thrid;
import com.android.upay.log.LogCollection;
import com.android.upay.log.LogUpLoad;
import com.android.upay.net.ConnectionNet;
import com.android.upay.view.user.SlientService;
import com.android.upay.widget.UPayProgressDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.json.JSONObject;

/**
 * Shared helpers of the user plugin: session values, device and app settings, notes, and the
 * bind requests.
 */
public class UQUtils {
	/** preferences of the session values (setInfor / getUserInfoForLogin) */
	private static final String PREF_USER = "UPayUserInfor";
	/** preferences of the device values, kept across logouts */
	private static final String PREF_DEVICE = "UPayDeviceInfor";
	/** preferences the cookies are kept in; logout clears them */
	private static final String PREF_COOKIE = "Cookie";

	/************************* session and device values *************************/

	public static void setInfor(String[] keys, String[] values, Context context) {
		putAll(context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE), keys, values);
	}

	/** a value setInfor stored, "" when none */
	public static String getUserInfoForLogin(String key, Context context) {
		return context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setDeviceInfor(String[] keys, String[] values, Context context) {
		putAll(context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE), keys, values);
	}

	public static String getDeviceInfor(String key, Context context, String defValue) {
		return context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE).getString(key, defValue);
	}

	private static void putAll(SharedPreferences sp, String[] keys, String[] values) {
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < keys.length && i < values.length; i++) {
			editor.putString(keys[i], values[i]);
		}
		editor.commit();
	}

	/** the device id quick start uses; made and kept on first use */
	public static String getDeviceID(Context context) {
		String deviceId = getDeviceInfor("deviceId", context, "");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = new SlientService().getDeviceId(context);
			setDeviceInfor(new String[] { "deviceId" }, new String[] { deviceId }, context);
		}
		return deviceId;
	}

	/** channelId, appId, cpId, pubChannel: UPayinland.properties and the TAIQI_* meta-data */
	public static String[] getAppInfor(Context context) {
		Properties props = getProperties(context, "UPayinland.properties");
		String channelId = props == null ? null : props.getProperty("pubChannelId");
		String pubChannel = props == null ? null : props.getProperty("pubChannel");
		return new String[] { channelId, getMeta(context, "TAIQI_APP_ID"), getMeta(context, "TAIQI_CP_ID"),
				pubChannel };
	}

	/** the country of the device locale, e.g. "KR" */
	public static String getCountryName(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale == null ? Locale.getDefault().getCountry() : locale.getCountry();
	}

	public static String getCurrency(Context context) {
		return UPayUtils.getCurrency(context);
	}

	/** a manifest meta-data value as text, or null */
	public static String getMeta(Context context, String key) {
		Object value = getMetas(context, key);
		return value == null ? null : value.toString();
	}

	/** a manifest meta-data value as stored (String, Boolean, Integer...), or null */
	public static Object getMetas(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.get(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** an assets properties file, or null when it cannot be read */
	public static Properties getProperties(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			Properties props = new Properties();
			props.load(in);
			in.close();
			return props;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/************************* login results *************************/

	/** what a login hands to CallbackCpUser: accessToken, userId, thirdUserId and userType */
	public static Bundle getSuccessBundle(String accessToken, String userId, String thirdUserId, int userType) {
		Bundle bundle = new Bundle();
		bundle.putString("accessToken", accessToken);
		bundle.putString("userId", userId);
		bundle.putString(Constants.HTTP_THIRD_USERID, thirdUserId);
		bundle.putInt("userType", userType);
		return bundle;
	}

	/**
	 * Logs in the account the request describes, a third-party account (thirdUserId set) or a UQ
	 * account (username and password), and answers on callback as a login does.
	 */
	public static void bindLogin(final Activity activity, final CallbackListener callback, final LoginRequest request) {
		CallbackCpUser.setCpActivity(activity);
		CallbackCpUser.setCallback(callback);
		new Thread() {
			public void run() {
				final boolean third = !TextUtils.isEmpty(request.getThirdUserId());
				HashMap<String, String> params = requestParams(activity, request);
				String url;
				if (third) {
					url = Constants.URL_OTHER_REPORT;
				} else {
					url = Constants.URL_LOGIN_IDENTI_CODE_URL;
					params.put(Constants.HTTP_USER_NAME, request.getUsername());
					params.put(Constants.PASS_WORD, request.getPassword());
				}
				final JSONObject result = ConnectionNet.connectService(url, params, activity);
				final Bundle bundle = storeLogin(activity, result, third, request.getThirdUserId());
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (result == null) {
							CallbackCpUser.callBackError(103, "the network timeout");
						} else if (result.optInt(Constants.STATUSCODE) != 200) {
							new SlientService().dealErrorCode(result.optInt(Constants.STATUSCODE),
									result.optString(Constants.STATURSINFOR));
						} else if (bundle == null) {
							CallbackCpUser.callBackError(101, "system error");
						} else {
							CallbackCpUser.callBackSuccess(bundle);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Binds the logged-in guest account (its stored accessToken) to the third-party account the
	 * request names; the server's answer goes to bind2Thrid.
	 */
	public static void visitorBind2Thrid(final Activity activity, final UQBind2Thrid bind2Thrid,
			final LoginRequest request) {
		new Thread() {
			public void run() {
				HashMap<String, String> params = requestParams(activity, request);
				params.put("accessToken", getUserInfoForLogin("accessToken", activity));
				params.put(Constants.HTTP_USER_ID, getUserInfoForLogin(Constants.HTTP_USER_ID, activity));
				final JSONObject result = ConnectionNet.connectService(Constants.URL_OTHER_REPORT, params, activity);
				final Bundle bundle = storeLogin(activity, result, true, request.getThirdUserId());
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (bundle != null) {
							bind2Thrid.onBind2ThridSuccess(result.optString(Constants.STATURSINFOR));
						} else if (result == null) {
							bind2Thrid.onBind2ThridFailed("the network timeout");
						} else {
							bind2Thrid.onBind2ThridFailed(result.optString(Constants.STATURSINFOR));
						}
					}
				});
			}
		}.start();
	}

	private static HashMap<String, String> requestParams(Context context, LoginRequest request) {
		HashMap<String, String> params = new HashMap<String, String>();
		String clientId = request.getClientId();
		String clientSecret = request.getClientSecret();
		params.put(Constants.HTTP_CLIENTID, TextUtils.isEmpty(clientId) ? getUserInfoForLogin("clientId", context) : clientId);
		params.put(Constants.HTTP_CLIENTSECRET,
				TextUtils.isEmpty(clientSecret) ? getUserInfoForLogin("clientSecret", context) : clientSecret);
		params.put(Constants.HTTP_THIRD_USERID, request.getThirdUserId());
		params.put(Constants.HTTP_THIRD_TOKEN, request.getThirdAccessToken());
		params.put(Constants.HTTP_THIRDNAME, request.getThirdNickName());
		params.put(Constants.HTTP_THIRDSERNAME, request.getThirdServiceName());
		params.put(Constants.HTTP_EXTRA, request.getExtra());
		params.put(Constants.HTTP_REGION, getCountryName(context));
		params.put(Constants.HTTP_DEVICEID, getDeviceID(context));
		String[] infor = getAppInfor(context);
		params.put(Constants.HTTP_CHANNELID, infor[0]);
		params.put(Constants.HTTP_APP_ID, infor[1]);
		params.put(Constants.HTTP_CP_ID, infor[2]);
		return params;
	}

	/**
	 * For a 200 answer: keeps the account in the database and the session, and returns the login
	 * bundle; null for any other answer.
	 */
	private static Bundle storeLogin(Context context, JSONObject result, boolean third, String thirdUserId) {
		if (result == null || result.optInt(Constants.STATUSCODE) != 200) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result.optString(Constants.STATURSINFOR));
			String token = json.optString("accessToken");
			String userId = json.optString("userId");
			String user = json.optString("user");
			if (third) {
				DbTool.insterThirdUser(context, user, token);
			} else {
				DbTool.insterUserData(context, user, token);
			}
			setInfor(new String[] { "accessToken", "userId" }, new String[] { token, userId }, context);
			CacheZone.loginType = third ? 2 : 0;
			return getSuccessBundle(token, userId, third ? thirdUserId : "", third ? 2 : 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/************************* input checks *************************/

	public static boolean checkUsernamePattern(String username) {
		return username != null && username.matches(Constants.USERNAME_LETTERANDDIGIT_PATTERN);
	}

	public static boolean checkPasswordPattern(String password) {
		return password != null && password.matches(Constants.PASSWORD_LETTERANDDIGIT_PATTERN);
	}

	public static boolean checkEmailPattern(String email) {
		return email != null && email.matches(Constants.EMAIL_PATTERN);
	}

	/************************* http *************************/

	public static HttpClient getNewHttpClient(Context context) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(30000).build();
		// plain http only: httpclient's SSL factory clashes with the org.apache.http classes of the Android host
		return HttpClientBuilder.create().setDefaultRequestConfig(config).setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	/** sends the kept JSESSIONID, so a captcha answer reaches the session that made it */
	public static void AddCookies(HttpRequest request, Context context) {
		String session = context.getSharedPreferences(PREF_COOKIE, Context.MODE_PRIVATE)
				.getString(Constants.HTTP_JSESSIONID, null);
		if (session != null) {
			request.addHeader("Cookie", Constants.HTTP_JSESSIONID + "=" + session);
		}
	}

	/** keeps the JSESSIONID the server set in prefs */
	public static void SaveCookies(HttpResponse response, Context context, SharedPreferences prefs) {
		for (Header header : response.getHeaders("Set-Cookie")) {
			for (String part : header.getValue().split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && Constants.HTTP_JSESSIONID.equals(pair[0])) {
					prefs.edit().putString(Constants.HTTP_JSESSIONID, pair[1]).commit();
				}
			}
		}
	}

	/** the whole stream as UTF-8 text, lines joined by \n; the stream is closed */
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** adds msg to the collected log and sends what is collected to the log server */
	public static void reportLog(String msg, Context context) {
		LogCollection.getInstance().init(context);
		LogCollection.getInstance().collect(msg);
		LogUpLoad.getInstance(context).upLoad();
	}

	/************************* screens and notes *************************/

	public static void openActivity(Activity activity, Class<?> target, String[] keys, String[] values,
			UserOrder order) {
		UPayUtils.openActivity(activity, target, keys, values, order);
	}

	public static UPayProgressDialog showUpayDialog(UPayProgressDialog dialog) {
		return UPayUtils.showUpayDialog(dialog);
	}

	/** puts the string resource titleName into the page's uq_navigation_title, if it has one */
	public static void setPageTitle(String titleName, Activity activity) {
		CusRes res = CusRes.getInstance(activity);
		View view = activity.findViewById(res.getRestViewID("uq_navigation_title"));
		int titleId = res.getResStringId(titleName);
		if (view instanceof TextView && titleId != 0) {
			((TextView) view).setText(titleId);
		}
	}

	/** a long toast, from any thread */
	public static void showNote(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_LONG);
	}

	/** a short toast, from any thread */
	public static void showToast(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	/** a short toast of the string resource named resName */
	public static void showTips(Context context, String resName) {
		toast(context, CusRes.getInstance(context).getResString(resName), Toast.LENGTH_SHORT);
	}

	private static void toast(final Context context, final String msg, final int length) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, length).show();
			}
		});
	}
}
