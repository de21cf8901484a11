/*
 * Starts a Naver OAuth login from a caller's activity and, once NaverLoginHandler has the profile,
 * links it to an app user on a background task before reporting through CallbackCpUser. The
 * activity, OAuthLogin instance and progress dialog live in static fields shared with
 * NaverLoginHandler, so Login must run before the handler fires.
 */
package com.cybelio.naver.accont;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.ThirdLoginToolsUtil;
import com.android.upay.util.UPayUtils;
import com.android.upay.util.UQUtils;
import com.android.upay.widget.UPayProgressDialog;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class NaverAccount {
	
	private static NaverAccount instance;
	static Activity activity;
	private static String clientId;
	private static String clientSecret;
	static OAuthLogin mOAuthLoginInstance;
	private static OAuthLoginHandler mOAuthLoginHandler = new NaverLoginHandler();
	static UPayProgressDialog progressDialog;

	private NaverAccount(){}

	public static NaverAccount getInstance() {
		
		if (instance == null) {
			instance = new NaverAccount();
			
		}
		return instance;
	}
	/**
	 * The stored pair goes only to associateThirdUser; Login uses the OAUTH_* values from
	 * UQUtils.getMeta instead.
	 */
	public static NaverAccount getInstance(String clientId, String clientSecret) {
		NaverAccount.clientId = clientId;
		NaverAccount.clientSecret = clientSecret;
		if (instance == null) {
			instance = new NaverAccount();
			
		}
		OAuthLoginDefine.DEVELOPER_VERSION = true;
		return instance;
	}

	/**
	 * Reinitialises the SDK on each call; the outcome arrives in NaverLoginHandler.run.
	 */
	public void Login(Activity activity) {
		OAuthLogin.getInstance().setMarketLinkWorking(false);
		NaverAccount.activity = activity;
		mOAuthLoginInstance = OAuthLogin.getInstance();
		String OAUTH_CLIENT_ID = UQUtils.getMeta(activity.getApplicationContext(),
				"OAUTH_CLIENT_ID");

		String OAUTH_CLIENT_SECRET = UQUtils.getMeta(activity.getApplicationContext(),
				"OAUTH_CLIENT_SECRET");

		String OAUTH_CLIENT_NAME = UQUtils.getMeta(activity.getApplicationContext(),
				"OAUTH_CLIENT_NAME");

		String OAUTH_CALLBACK_INTENT = UQUtils.getMeta(activity.getApplicationContext(),
				"OAUTH_CALLBACK_INTENT");
		mOAuthLoginInstance.init(activity, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET,
				OAUTH_CLIENT_NAME, OAUTH_CALLBACK_INTENT);
		mOAuthLoginInstance.startOauthLoginActivity(activity, mOAuthLoginHandler);

	}


	public void Logout(Activity activity) {
		NaverAccount.activity = activity;
		if (mOAuthLoginInstance!=null) {
			mOAuthLoginInstance.logout(activity);
		}
		closeNaver();

	}

	/**
	 * The dialog is dismissed only while the activity is alive; the activity is then finished and
	 * cleared, so a second call leaves it alone.
	 */
	static void closeNaver() {
		
		if (progressDialog != null && progressDialog.isShowing()
				&& activity != null && !activity.isFinishing()) {
			progressDialog.dismiss();
			progressDialog = null;
			
		} 
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
			activity = null;
		}
	}
	
	static class TaskReportNaver extends AsyncTask<Object, Void, Bundle> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = UPayUtils.showUpayDialog(new UPayProgressDialog(activity));
		}

		@Override
		protected Bundle doInBackground(Object... params) {
			if (params == null) {
				return null;
			}
			String userName = (String) params[0];
			String service = (String) params[2];
			String otherUserId = (String) params[1];
			Context context = (Context) params[3];
			String userId = (String) params[4];
			String[] result = ThirdLoginToolsUtil.associateThirdUser(userName,otherUserId,service,context,clientId,clientSecret,userId);
			Logger.d("NaverAccount####TaskReportNaver####doInBackground####result:"
					+ result);
			// A null or empty result becomes error 102 in onPostExecute; otherwise index 0 is the
			// app user name and index 1 its id.
			if (result == null || result.length == 0) {
				return null;
			}

			String appUserName = result[0];
			String appUserId = result[1];

			return UQUtils.getSuccessBundle(appUserName, appUserId, otherUserId, 2);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			if (result != null) {
				CallbackCpUser.callBackSuccess(result);
				// Logout also runs closeNaver, so the dialog and activity close here after success
				// is reported.
				NaverAccount.getInstance().Logout(activity);
			} else {
				String errorMsg = CusRes.getIns().getResString(
						"uq_txt_server_error_tip");
				CallbackCpUser.callBackError(102, errorMsg);
			}
			closeNaver();
		}
		
	}
	

}
