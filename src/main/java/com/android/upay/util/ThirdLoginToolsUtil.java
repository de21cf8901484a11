/*
 * Two static helpers for third-party accounts. getLoginLogo maps a service name to its logo
 * drawable, or null when none exists. associateThirdUser posts a third-party token with device and
 * app data, stores the account the server returns, and gives back its token and user id.
 * associateThirdUser blocks on ConnectionNet, so it must run off the main thread. It returns null
 * on any failure rather than throwing.
 */
package com.android.upay.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.upay.db.DbTool;
import com.android.upay.net.ConnectionNet;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginToolsUtil {

	/**
	 * 缓存用户列表中第三方账号的标志图(uq_logo_google, uq_logo_naver)，非第三方账号返回null
	 */
	public static Drawable getLoginLogo(String thirdServiceName) {
		if (TextUtils.isEmpty(thirdServiceName)) {
			return null;
		}
		// Lower-cased with Locale.US, so "Google" gives uq_logo_google whatever the device locale.
		String logo = "uq_logo_" + thirdServiceName.toLowerCase(Locale.US);
		// A drawable id of 0 means no such resource exists, so the method returns null instead of
		// loading it.
		if (CusRes.getIns().getDrawableId(logo) == 0) {
			return null;
		}
		return CusRes.getIns().getResDrawable(logo);
	}

	/**
	 * 将第三方账号关联到upay账号，服务器按登录应答，并保存用户到缓存用户列表。需在后台线程调用
	 * 
	 * @return {accessToken, userId}，失败返回null
	 */
	public static String[] associateThirdUser(String thirdToken, String thirdUserId, String serviceName,
			Context context, String clientId, String clientSecret, String thirdNickName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.HTTP_THIRD_TOKEN, thirdToken);
		params.put(Constants.HTTP_THIRD_USERID, thirdUserId);
		params.put(Constants.HTTP_SERVICENAME, serviceName);
		params.put(Constants.HTTP_THIRDNAME, thirdNickName);
		params.put(Constants.HTTP_CLIENTID, clientId);
		params.put(Constants.HTTP_CLIENTSECRET, clientSecret);
		params.put(Constants.HTTP_DEVICEID, UQUtils.getDeviceID(context));
		params.put(Constants.HTTP_REGION, UQUtils.getCountryName(context));
		String[] appInfors = UQUtils.getAppInfor(context);
		params.put(Constants.HTTP_CHANNELID, appInfors[0]);
		params.put(Constants.HTTP_APP_ID, appInfors[1]);
		params.put(Constants.HTTP_CP_ID, appInfors[2]);

		JSONObject result = ConnectionNet.connectService(Constants.URL_OTHER_REPORT, params, context);
		Logger.d("ThirdLoginToolsUtil.associateThirdUser--->" + result);
		// optInt yields 0 when statusCode is absent, so that also counts as failure.
		if (result == null || result.optInt(Constants.STATUSCODE) != 200) {
			return null;
		}
		try {
			// A body that is not a JSON object throws JSONException, and the method returns null.
			JSONObject infor = new JSONObject(result.optString(Constants.STATURSINFOR));
			String token = infor.optString("accessToken");
			DbTool.insterThirdUser(context, infor.optString("user"), token);
			// optString gives "" for missing keys, so a missing token or user id comes back as an
			// empty string, not null.
			return new String[] { token, infor.optString("userId") };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
