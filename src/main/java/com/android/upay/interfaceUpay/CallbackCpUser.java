/*
 * Delivers login results to the game's CallbackListener, and can first ask the server whether the
 * account has a pending deletion request. callBackSuccess stores the login Bundle. When the
 * uq_checkaccountislock resource flag is set, isUserLock posts the userId on a worker thread and
 * reports through the handler, which either shows a chain of restore dialogs or completes the
 * login. Confirming restoration posts to a rollback URL and again reports through the handler.
 * setCpActivity must come before callBackSuccess, which reads resources through that Activity, and
 * callback is cleared after each success or error, so setCallback is needed before the next login.
 */
package com.android.upay.interfaceUpay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.upay.bean.RestoreAccount;
import com.android.upay.listener.CallbackListener;
import com.android.upay.util.CusRes;
import com.android.upay.util.UQUtils;
import com.android.upay.view.user.LoginUQActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录login/register返回值控制类
 * 
 */
public class CallbackCpUser {

	private static CallbackListener callback;
	
	private static  CallbackListener callbackForCacheLogin;

	private static Bundle bundle;

	/**
	 * activity for check user is or is't lock
	 */
	private static Activity cpActivity;

	/**
	 * Set true only when loginSucess is delivered; nothing here sets it back to false.
	 */
	public static boolean isLogin = false;
	
	
	private static CallbackListener callbackForExitGame;
	
	

	public static void callBackSuccess(Bundle loginBundle) {
		bundle = loginBundle;
		boolean isCheck = CusRes.getInstance(cpActivity.getApplicationContext()).getResBoolean("uq_checkaccountislock");
		if(callback != null) {
			if(isCheck) { 
				// callback is kept for the handler after the lock check
				isUserLock(bundle);
				return;
			} else {
				callback.loginSucess(loginBundle);
				isLogin = true;
			}
		}
		// Reached both after a direct success and when no listener is set, so a later success with
		// no new setCallback notifies nobody.
		callback = null;
	}
	
	
	private static Button restoreNo;
	private static Button restoreYes;
	private static Button confirmNo;
	private static Button confirmYes;
	private static Button refuseNo;
	private static Button refuseYes;
	private static Dialog restoreLoadingDialog;
	private static Dialog confirmLoadingDialog;
	private static Dialog refuseLoadingDialog;
	private static String formatTime;
	/**
	 * Holds the day count from the last formatTime call.
	 */
	private static Long day;

	private static TextView tv_restoretime;
	private static HashMap<String, String> paraMap;
	private static String userId;
	private static RestoreAccount restoreAccount;
	private static String isUserLockdata;
	
	/**
	 * Message codes the worker threads post to handler: the lock check result and the rollback
	 * result.
	 */
	private final static int ISLOCK = 0;
	private final static int NOTLOCK = 1;
	private final static int RESTOREACCOUNTSUCCESS = 2;
	private final static int RESTOREACCOUNTFAIL = 3;
	
	/**
	 * 接收handler发送的消息，实现UI的变化
	 */
	private static Handler handler = new Handler(){
		
		// The no-argument Handler binds to the Looper of the thread that loads this class, so
		// dialogs are built and callbacks run there rather than on the worker threads.
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			
			case ISLOCK:
				// formatTime was set by the worker before posting, so the text shows the remaining
				// restore window; the LoginUQActivity instance is finished so only the restore
				// dialog remains.
				showRestoreDialog();
				tv_restoretime.setText(Html.fromHtml("현재 탈퇴 신청  <font color=\"#ff0000\">"+formatTime+"</font>  남은 계정입니다. 탈퇴를 취소하시겠습니까?"));
				if (LoginUQActivity.instance != null) {
					LoginUQActivity.instance.finish();
				}
				break;

			case NOTLOCK:
				callback.loginSucess(bundle);
				isLogin = true;
				callback = null;
				break;
				
			case RESTOREACCOUNTSUCCESS:
				callback.loginSucess(bundle);
				isLogin = true;
				callback = null;
				
				break;

			case RESTOREACCOUNTFAIL:
				// A failed rollback is reported as login error 101, which also clears callback.
				callBackError(101, "system error");
				break;

			default:
				break;
			}
			
			
		};
		
	};
	
	/**
	 * 向服务器查询用户是否已申请注销（被锁定），是则弹出恢复账号对话框，否则回调登录成功
	 * @param bundle
	 */
	
	private static void isUserLock(Bundle bundle) {

		if (null != cpActivity) {
			String isLockUrl = UQUtils.getMeta(cpActivity,
				"uq_url_user_isLock");
			// Kept in a static field so restoreAccount can later post the same id.
			userId = bundle.getString("userId");
			/**
			 * You can ask server if user is lock
			 */
			new Thread() {

				public void run() {
					JSONObject jsonObject = postUserId(isLockUrl,userId);
					// Only a JSON body with status 200 counts as locked; a null result from
					// postUserId or a non-200 status leads to NOTLOCK and a normal login.
					if (jsonObject != null && jsonObject.optInt("status") == 200) {
						isUserLockdata = jsonObject.optString("data");
						Gson gson = new Gson();
						restoreAccount = gson.fromJson(isUserLockdata, RestoreAccount.class);
						String createTime = restoreAccount.getCreateTime();
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date createTimes;
						try {
							createTimes = format.parse(createTime);
							// Remaining window is 604,800,000 ms minus the time since the request;
							// a request made 2 days ago leaves 5 days, and a past deadline gives a
							// negative value that formatTime renders as an empty string.
							Long systemTime = new Date().getTime();
							// 注销申请后剩余的恢复时间（7天）
							 formatTime = formatTime(7*24*60*60*1000-(systemTime-createTimes.getTime()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						if(isUserLockdata!=null){
							Message msg = Message.obtain();
							msg.what = ISLOCK;
							handler.sendMessage(msg);
						} 
					} else {
						Message msg = Message.obtain();
						msg.what = NOTLOCK;
						handler.sendMessage(msg);
					}

				}

			}.start();

		}
	}

	

	private static JSONObject postUserId(String url, String userId) {
		// Sends userId as a UTF-8 form field and returns the body as JSON only for HTTP 200; other
		// statuses and I/O or JSON errors yield null, and the connection manager is shut down in
		// every case.
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				return new JSONObject(result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;

	}

	private static void showRestoreDialog() {
		initRestoreDialog();
	}

	/******************************************* restore *************************************************************/

	/**
	 * 对恢复账号的三个弹出框初始化
	 */
	private static void initRestoreDialog() {
		// All three dialogs are rebuilt on each call and share the loading_dialog style; only the
		// first is shown here, and the buttons move the user between them.
		restoreLoadingDialog = new Dialog(cpActivity,
				CusRes.getIns().getResStyle("loading_dialog"));
		confirmLoadingDialog = new Dialog(cpActivity,
				CusRes.getIns().getResStyle("loading_dialog"));
		refuseLoadingDialog = new Dialog(cpActivity,
				CusRes.getIns().getResStyle("loading_dialog"));

		View restoreView = LayoutInflater.from(cpActivity).inflate(
				CusRes.getIns().getResLayoutId("uq_restore_account"),null);
		View confirmView = LayoutInflater.from(cpActivity).inflate(
				CusRes.getIns().getResLayoutId("uq_restore_account_confirm"),null);
		View refuseView = LayoutInflater.from(cpActivity).inflate(
				CusRes.getIns().getResLayoutId("uq_restore_account_refuse"),null);
       
		restoreLoadingDialog.setContentView(restoreView);
		confirmLoadingDialog.setContentView(confirmView);
		refuseLoadingDialog.setContentView(refuseView);
		
		
		tv_restoretime = (TextView) restoreView.findViewById(CusRes.getIns().getRestViewID("tv_restoretime"));
		
		restoreNo = (Button) restoreView.findViewById(CusRes.getIns().getRestViewID("bt_restore_account_no"));
		restoreYes = (Button) restoreView.findViewById(CusRes.getIns().getRestViewID("bt_restore_account_yes"));
		refuseNo = (Button) refuseView.findViewById(CusRes.getIns().getRestViewID("bt_restore_account_refuse_no"));
		refuseYes = (Button) refuseView.findViewById(CusRes.getIns().getRestViewID("bt_restore_account_refuse_yes"));
		confirmNo = (Button) confirmView.findViewById(CusRes.getIns().getRestViewID("bt_restore_account_confirm_no"));
		confirmYes = (Button) confirmView.findViewById(CusRes.getIns().getRestViewID("bt_restore_account_confirm_yes"));
		restoreLoadingDialog.show();
		setButtonClickListener();
	}

	private static void setButtonClickListener() {
		// Declining restore opens the refuse dialog and accepting opens the confirm dialog; No on
		// either of those returns to the restore dialog.
		restoreNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreLoadingDialog.dismiss();
				refuseLoadingDialog.show();
			}
		});
		restoreYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreLoadingDialog.dismiss();
				confirmLoadingDialog.show();
			}
		});
		confirmNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmLoadingDialog.dismiss();
				restoreLoadingDialog.show();
			}
		});
		confirmYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmLoadingDialog.dismiss();
				restoreAccount();
			}
		});
		refuseNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refuseLoadingDialog.dismiss();
				restoreLoadingDialog.show();
			}
		});
		
		refuseYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refusing restoration ends the app process outright, so no login callback is
				// delivered.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
	}

	private static void restoreAccount() {

		final String rollbackUrl = UQUtils.getMeta(cpActivity, "uq_url_user_rollback");

		new Thread() {
			@Override
			public void run() {
				JSONObject jsonObject = postUserId(rollbackUrl,userId);
				if (jsonObject != null) {
					// Success requires status 200 and the exact message rollback success; anything
					// else, including a null response, posts RESTOREACCOUNTFAIL.
					if (jsonObject.optInt("status") == 200) {
						if (jsonObject.optString("message").equals(
								"rollback success")) {

							handler.sendEmptyMessage(RESTOREACCOUNTSUCCESS);
							return;
						}
					}
				}
				handler.sendEmptyMessage(RESTOREACCOUNTFAIL);
			}
		}.start();
	}

    public static void callBackError(int errorCode, String errorInfo){

        if(null != callback){
            callback.loginError(errorCode, errorInfo);
        }
        callback = null;
    }

    public static void setCallback(CallbackListener listener){

        callback = listener;
    }
    public static CallbackListener getCallback() {
		return callback;
	}

	public static Activity getCpActivity() {
		return cpActivity;
	}

	public static void setCpActivity(Activity cpActivity) {
		CallbackCpUser.cpActivity = cpActivity;
	}

	public static CallbackListener getCallbackForCacheLogin() {
		return callbackForCacheLogin;
	}

	public static void setCallbackForCacheLogin(CallbackListener callbackForCacheLogin) {
		// callbackForExitGame must be set before this setter is called, or it throws.
		if (callbackForExitGame==null) {
			throw new RuntimeException("callbackForExitGame is not null");
		}
		CallbackCpUser.callbackForCacheLogin = callbackForCacheLogin;
	}

	public static CallbackListener getCallbackForExitGame() {
		return callbackForExitGame;
	}

	public static void setCallbackForExitGame(CallbackListener callbackForExitGame) {
		CallbackCpUser.callbackForExitGame = callbackForExitGame;
	}
	
	/**
	 * Splits ms into day, hour, minute and second parts, appends each positive one with its unit
	 * word, and overwrites the static day field. For example, 90,061,001 ms gives 1 day, 1 hour, 1
	 * minute and 1 second. Zero or negative input gives an empty string, because integer division
	 * keeps every part at zero or below.
	 */
	public static String formatTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;
		day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		Long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day + " 일 ");
		}
		if (hour > 0) {
			sb.append(hour + " 시간 ");
		}
		if (minute > 0) {
			sb.append(minute + " 분 ");
		}
		if (second > 0) {
			sb.append(second + " 초 ");
		}
		return sb.toString();

	}

}
