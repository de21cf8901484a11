/*
 * Entry point for third-party login. It reads the login options from thirdLogins.properties and
 * starts login, logout or access revoke for a service. Naver login goes through NaverAccount.
 * Every other login class is passed by name to UQUtils.openActivity with clientId, clientSecret
 * and an action type. Logout and revoke choose the service from CacheZone.thirdServiceName, so
 * they act only when that names Google or Naver, ignoring case. The singleton keeps the last
 * context given to getInstance, and thirdLoins reads from it.
 */
package com.android.upay.util;

import android.app.Activity;
import android.content.Context;

import com.android.upay.bean.ThirdLoginsInfor;
import com.cybelio.naver.accont.NaverAccount;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第三方登录：读取assets/thirdLogins.properties中配置的登录方式，打开、登出、取消授权
 */
public class ThirdLoginTools {
	private static ThirdLoginTools thirdLoginTools;
	private Context context;

	private final String GOOGLE = "Google";
	private final String NAVER = "Naver";
	private final String GOOGLE_CONTROL = "com.cybelio.googleplus.account.GooglePlusControlActivity";

	private ThirdLoginTools() {
	}

	/**
	 * Not synchronized. Each call replaces the stored context, so later work uses whichever
	 * context was passed last.
	 */
	public static ThirdLoginTools getInstance(Context context) {
		if (thirdLoginTools == null) {
			thirdLoginTools = new ThirdLoginTools();
		}
		thirdLoginTools.context = context;
		return thirdLoginTools;
	}

	/**
	 * 读取"ThirdLogins"：[{"icon":"uq_googleplus","loginClass":"..."}]，读取失败时返回空列表
	 */
	public ArrayList<ThirdLoginsInfor> thirdLoins() {
		ArrayList<ThirdLoginsInfor> lstInfors = new ArrayList<ThirdLoginsInfor>();
		try {
			Properties props = UQUtils.getProperties(context, "thirdLogins.properties");
			// A missing ThirdLogins key, or a malformed entry, throws. The catch then returns the
			// entries parsed before that point, possibly none.
			JSONArray jsonArray = new JSONArray(props.getProperty("ThirdLogins"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ThirdLoginsInfor infor = new ThirdLoginsInfor();
				infor.icon = json.getString("icon");
				infor.loginClass = json.getString("loginClass");
				lstInfors.add(infor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lstInfors;
	}

	/**
	 * 打开loginClass对应的第三方登录，结果通过CallbackCpUser返回
	 */
	public void openThirdLogins(Activity activity, String loginClass, String clientId, String clientSecret) {
		Logger.d("ThirdLoginTools.openThirdLogins--->" + loginClass);
		// Compared by fully qualified class name, so the configured loginClass must equal
		// NaverAccount's name exactly.
		if (NaverAccount.class.getName().equals(loginClass)) {
			NaverAccount.getInstance(clientId, clientSecret).Login(activity);
		} else {
			openControl(activity, loginClass, clientId, clientSecret, Constants.ACTION_LOGIN);
		}
	}

	/** 登出当前登录的第三方账号 */
	public void thirdlogout(Activity activity) {
		Logger.d("ThirdLoginTools.thirdlogout--->" + CacheZone.thirdServiceName);
		// equalsIgnoreCase returns false for a null argument, so a null thirdServiceName makes
		// logout do nothing.
		if (GOOGLE.equalsIgnoreCase(CacheZone.thirdServiceName)) {
			openGoogle(activity, Constants.ACTION_LOGOUT);
		} else if (NAVER.equalsIgnoreCase(CacheZone.thirdServiceName)) {
			OAuthLogin.getInstance().logout(activity);
		}
	}

	/** 取消google账号的授权 */
	public void onAccessRevoked(Activity activity) {
		// Only Google has a revoke path; any other service does nothing here.
		if (GOOGLE.equalsIgnoreCase(CacheZone.thirdServiceName)) {
			openGoogle(activity, Constants.ACTION_REVOKE_ACCESS);
		}
	}

	private void openGoogle(Activity activity, String actionType) {
		// Unlike login, logout and revoke take the client id and secret from manifest meta-data,
		// not from the caller.
		openControl(activity, GOOGLE_CONTROL, UQUtils.getMeta(activity, "clientId"),
				UQUtils.getMeta(activity, "clientSecret"), actionType);
	}

	private void openControl(Activity activity, String className, String clientId, String clientSecret,
			String actionType) {
		try {
			UQUtils.openActivity(activity, Class.forName(className),
					new String[] { "clientId", "clientSecret", Constants.ACTION_TYPE },
					new String[] { clientId, clientSecret, actionType }, null);
		} catch (ClassNotFoundException e) {
			// An unknown class name only prints the stack trace; this method fires no callback.
			e.printStackTrace();
		}
	}
}
