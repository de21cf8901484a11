/*
 * Decides at SDK start-up whether the host app must update, and reports the result through the
 * InitCallback. When both the activity and the callback are non-null, the constructor loads the
 * dialog strings and starts a background thread. That thread posts the version and app identifiers
 * to the init endpoint; a reply whose status and inner respCode are both 200 is stored and handed
 * to updateInfor on the UI thread. updateInfor reads the update type: "0" or an unknown value
 * completes initialisation, "1"/"1_1" offers an optional update, and "2"/"2_1" forces one. loadApk
 * then downloads in-app or through the browser, and the shared updateType field picks which
 * callback ends the flow.
 */
package com.android.upay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.upay.downLoad.LoadTools;
import com.android.upay.listener.CusLoadListener;
import com.android.upay.listener.InitCallback;
import com.android.upay.net.ConnectionNet;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersion {

	public Activity activity;

	public InitCallback init;
	
	/**
	 * Stays "0" until updateInfor overwrites it with the server value; loadApk and its download
	 * listener read it afterwards to choose the browser or in-app path and the final callback.
	 */
	private String updateType="0";
	
	private String cancel;
	
	private String update;

	private AlertDialog alertdialog;

	/**
	 * Types ending in "_1" send the user to the browser instead of the in-app downloader; types
	 * containing "2" are forced updates.
	 */
	public final String UPDATETYPE_0 = "0";

	public final String UPDATETYPE_1 = "1";
	public final String UPDATETYPE_11 = "1_1";

	public final String UPDATETYPE_2 = "2";

	public final String UPDATETYPE_21 = "2_1";
	
	public UpdateVersion(Activity activity, InitCallback init) {
		super();
		this.activity = activity;
		this.init = init;
		// Without both an activity and a callback no request is started, so neither callback fires
		// for this instance.
		if((activity!=null)&&(init!=null)){
			String version = CusRes.getIns().getResString("upay_sdk_txt_version");
			this.cancel=CusRes.getIns().getResString("upay_sdk_txt_cancel");
			this.update=CusRes.getIns().getResString("uq_txt_update");
			// The thread calls init directly from the background thread on every failure path;
			// only the success path switches to the UI thread.
			new InitAppInfor(activity,version).start();
		}
	}

	/**
	 * 提示更新
	 * @param url 更新的网址
	 */
	public void showAlertDialog(final String url) {
		String msgTitle = CusRes.getInstance(activity).getResString("uq_txt_title_option_update");
		// Optional update that back or an outside touch cannot dismiss: the user must choose
		// update (loadApk) or cancel, which completes initialisation successfully.
		AlertDialog alertdialog = new AlertDialog.Builder(activity).setTitle(msgTitle)
		.setPositiveButton(update, new DialogInterface.OnClickListener() {
		@Override
				public void onClick(DialogInterface dialog,
						int which) {
					loadApk(url);
				}
			}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							init.onInitSuccess();
						}
					}).create();
		alertdialog.setCancelable(false);
		alertdialog.show();
	}

	/**
	 * 强制更新dialog
	 * @param updateUrl 需要强制更新的网址
	 */
	public void showUpdateDialog(final String updateUrl) {
		String msgTitle = CusRes.getInstance(activity).getResString("uq_txt_title_force_update");
		// Forced update offers only the update button and cannot be dismissed, so initialisation
		// stays pending until loadApk reports an outcome.
		AlertDialog alertdialog = new AlertDialog.Builder(activity).setTitle(msgTitle)
				.setPositiveButton(update,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						loadApk(updateUrl);
					}
				}).create();
		alertdialog.setCancelable(false);
		alertdialog.show();
	}
	
	
	 /**
	  * Bound to the looper of the thread that constructs this object; it reports a failed
	  * initialisation 500 ms after a forced-update download succeeds.
	  */
	 Handler initFailedHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			init.onInitFailed();
		}
		 
	 };
	/**
	 * 下载安装文件
	 * 
	 * @param url
	 */
	public void loadApk(String url) {
		if (activity != null) {
      // For "1_1" the browser handles the download and init succeeds at once; for "2_1" the
      // browser opens and init is reported as failed.
      if(updateType.equalsIgnoreCase(UPDATETYPE_11)){
    	  LoadAPKbyWeb(url);
    	  init.onInitSuccess();
      }else if(updateType.equalsIgnoreCase(UPDATETYPE_21)){
    	  LoadAPKbyWeb(url);
    	  init.onInitFailed();
      }else{
			// In-app download for "1" and "2". For "1", both success and failure end in
			// onInitSuccess; for "2", failure calls onInitFailed directly and success calls it
			// after the 500 ms delay through initFailedHandler.
			LoadTools.getInstance(activity).setDownLoadListener(new CusLoadListener() {
				@Override
				public void loadSuccess() {
					if (!updateType.contains("2")) {
						init.onInitSuccess();
					}else {
						initFailedHandler.sendEmptyMessageDelayed(1, 500);
					}
				}
				
				@Override
				public void loadFail() {
					if (updateType.contains("2")) {
						init.onInitFailed();
					}else {
						init.onInitSuccess();
					}
				}
			});
			LoadTools.getInstance(activity).LoadApk(false,url);
      }
		}
	}

	
	/**
	 * 通过浏览器下载应用
	 * @param url 网址
	 */
	public void LoadAPKbyWeb(String url){
		// A null or empty URL does nothing; the URL is trimmed before parsing so surrounding
		// whitespace from the server does not end up in the intent data.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url.trim()));
			activity.startActivity(intent);
		}
	}
	
	
	/**
	 * 清除更新框的引用
	 */
	public void cancelDialog() {
		if (alertdialog != null) {
			alertdialog = null;
		}
	}

	/**
	 * 根据更新类型决定直接初始化成功、提示更新或强制更新
	 * @param updateInfor
	 */
	public  void updateInfor(JSONObject updateInfor){
		// A missing response object or a missing version-control block counts as no update and
		// completes initialisation.
		if(updateInfor==null){init.onInitSuccess();return;}
		JSONObject versionControl = updateInfor.optJSONObject(Constants.HTTP_VERSIONUPDATE);
		if(versionControl==null){init.onInitSuccess();return ; }
		// optString yields an empty string when the key is absent, which falls through to the
		// final else and succeeds.
		updateType = versionControl.optString(Constants.HTTP_UPDATETYPE);
		String updateUrl = versionControl.optString(Constants.HTTP_UPDATEURL);
		 
		if (TextUtils.equals(updateType, UPDATETYPE_0)) {
			init.onInitSuccess();
		}else if (TextUtils.equals(updateType, UPDATETYPE_1)||TextUtils.equals(updateType, UPDATETYPE_11)) {
			showAlertDialog(updateUrl);
		}else if (TextUtils.equals(updateType, UPDATETYPE_2)||TextUtils.equals(updateType, UPDATETYPE_21)) {
			showUpdateDialog(updateUrl);
		}else {
			init.onInitSuccess();
		}
	}
	
	/**
	 * 版本信息初始化
	 */
 class InitAppInfor extends Thread{
	 Context context = null;
	 String version="";
	 public InitAppInfor(Context context,String appVersion) {
		 super();
		 this.context = context;
		 this.version = appVersion;
	}
	 @Override
	 public void run() {
		 String appInfors[] = UQUtils.getAppInfor(context);
		 HashMap<String, String> params = new HashMap<String, String>();
		 params.put(Constants.HTTP_VERSION, version);
		 params.put("channelId", appInfors[0]);
		 params.put("appId", appInfors[1]);
		 params.put("cpId", appInfors[2]);
		 params.put(Constants.HTTP_TYPE, "and");
		// Blocking network call on this worker thread; a null result is treated as no update, so a
		// failed request does not stop start-up.
		final JSONObject resultJson = ConnectionNet.connectService(Constants.URL_INIT_APP_INFOR, params, context);
		if (resultJson == null) {
			init.onInitSuccess();
		} else {
			// Both the outer status code and the inner respCode must be 200. Any other code, or an
			// infor string that does not parse as JSON, reports success without an update check.
			int code = resultJson.optInt(Constants.STATUSCODE);
			 final String infor = resultJson.optString(Constants.STATURSINFOR);
			if (code == 200) {
				try {
				 final JSONObject json = new JSONObject(infor);
				 int respCode = json.optInt(Constants.HTTP_RESPCODE);
					if (respCode == 200) {
						String data = json.optString(Constants.HTTP_DATA);
						// The raw data string is persisted under INIT_APP_INFOR before the update
						// check runs.
						UQUtils.setInfor(new String[] { Constants.INIT_APP_INFOR,}, 
								new String[] { data}, context);
						 // updateInfor may show dialogs, so it is posted to the UI thread.
						 activity.runOnUiThread(new Runnable() {
							 @Override
							 public void run() {
								 updateInfor(json.optJSONObject(Constants.HTTP_DATA));	
								}
							});
					}else {
						UQUtils.reportLog("初始化参数失败"+": "+infor, context);
						 init.onInitSuccess();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					 init.onInitSuccess();
				}
			}else {
				 init.onInitSuccess();
			}
		}
	}
 }
	
}
