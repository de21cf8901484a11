// Stand-in for the Naver login SDK (com.nhn.android.naverlogin.OAuthLogin): a login signs the device's test
// user in at once and issues a fresh access token; nothing leaves the device.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class OAuthLogin {
	private static OAuthLogin instance;

	private String clientId;
	private String accessToken;
	private String refreshToken;
	private long expiresAt;
	private ErrorCode lastError = new ErrorCode("");
	private String lastErrorDesc = "";

	/** The error of the last attempt; its code is empty when there was none. */
	public static class ErrorCode {
		private final String code;

		ErrorCode(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	public static synchronized OAuthLogin getInstance() {
		if (instance == null)
			instance = new OAuthLogin();
		return instance;
	}

	public void setMarketLinkWorking(boolean working) {
	}

	/**
	 * clientSecret and callbackIntent are ignored in this stub.
	 */
	public void init(Context context, String clientId, String clientSecret, String clientName, String callbackIntent) {
		this.clientId = clientId;
		Log.i("OAuthLogin", "init " + clientId + " " + clientName + " developer=" + OAuthLoginDefine.DEVELOPER_VERSION);
	}

	public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
		// No login screen appears and every attempt succeeds, with random tokens valid for one
		// hour; the Naver SDK has the user log in and can fail.
		accessToken = UUID.randomUUID().toString().replace("-", "");
		refreshToken = UUID.randomUUID().toString().replace("-", "");
		expiresAt = System.currentTimeMillis() / 1000 + 3600;
		lastError = new ErrorCode("");
		lastErrorDesc = "";
		Log.i("OAuthLogin", "login of " + clientId + " succeeded");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.run(true);
			}
		});
	}

	public String getAccessToken(Context context) {
		return accessToken;
	}

	public String getRefreshToken(Context context) {
		return refreshToken;
	}

	public long getExpiresAt(Context context) {
		return expiresAt;
	}

	public String getTokenType(Context context) {
		return accessToken == null ? null : "bearer";
	}

	public ErrorCode getLastErrorCode(Context context) {
		return lastError;
	}

	public String getLastErrorDesc(Context context) {
		return lastErrorDesc;
	}

	public void logout(Context context) {
		accessToken = null;
		refreshToken = null;
		expiresAt = 0;
	}
}
