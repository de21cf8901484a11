/*
 * Downloads an APK over HTTP into the app's disk cache, shows a horizontal progress dialog while
 * bytes arrive, and launches the system installer when it finishes. One shared instance is rebound
 * to whichever Activity last called getInstance, and it holds the dialog, listener and file path
 * in its fields. ApkDownloadHandler drives the flow: progress callbacks feed showProgressDialog,
 * and failure cancels the dialog and notifies the listener. Success fills the bar, waits briefly,
 * then reports and calls installApk.
 */
package com.android.upay.downLoad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;

import com.android.upay.listener.CusLoadListener;
import com.android.upay.util.CusRes;
import com.android.upay.util.UQUtils;
import com.ta.util.TALogger;
import com.ta.util.cache.TAExternalOverFroyoUtils;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.FileHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadTools {
	private Activity activity;
	private String fileName;
	private String filePath;
	private int fileSize;
	private CusLoadListener downLoadListener;
	
	private ProgressDialog prodialog;

	public static LoadTools  loadTools;
	
	/**
	 * Each call swaps in the given Activity, so dialogs, tips and the installer intent use the
	 * most recent caller.
	 */
	public static synchronized LoadTools getInstance(Activity activity){
		if (loadTools==null) {
			loadTools= new LoadTools(activity);
		}
		loadTools.activity = activity;
		return loadTools;
		
	}
	
	
	private LoadTools(Activity activity) {
		super();
		this.activity = activity;
	}

	public void setDownLoadListener(CusLoadListener downLoadListener) {
		this.downLoadListener = downLoadListener;
	}

	/***
	 * 异步下载apk
	 * @param interrupt 是否中断
	 * @param url 下载地址
	 */
	public void LoadApk(boolean interrupt,String url) {
		AsyncHttpClient client = new AsyncHttpClient();

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
		// The timestamp, down to the second, gives each download its own file name, and filePath
		// keeps it so installApk later opens the file this call wrote.
		fileName = dateFormat.format(new Date()) + ".apk";
		filePath = TAExternalOverFroyoUtils.getDiskCacheDir(
				activity, fileName).getAbsolutePath();
		TALogger.d(getClass(), "filePath: " + filePath);
		FileHttpResponseHandler handler = new ApkDownloadHandler(
				filePath);

		
		TALogger.d(getClass(), "url: " + url);
		client.download(url, handler);
		
		handler.setInterrupt(interrupt);

	}
	
	class ApkDownloadHandler extends FileHttpResponseHandler{

		public ApkDownloadHandler(String filePath) {
			super(filePath);
		}

		

		@Override
		public void onProgress(long totalSize, long currentSize, long speed) {
			super.onProgress(totalSize, currentSize, speed);
			// Sizes arrive as long and are narrowed to int for ProgressDialog; fileSize keeps the
			// latest total so onSuccess can fill the bar to the end.
			int current = (int) currentSize;
			int total = (int) totalSize;
			fileSize = total;
			showProgressDialog(current, total);
		}

		

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			cancelProgressDialog();
			// update ui: show load fail tips
			UQUtils.showTips(activity, "uq__txt_load_fail");
			if (null != downLoadListener) {
				downLoadListener.loadFail();
			}
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
		}

		@Override
		public void onSuccess(byte[] binaryData) {
			super.onSuccess(binaryData);
			prodialog.setProgress(fileSize);
			// A 500 ms timer with empty 250 ms ticks keeps the full bar visible briefly before the
			// dialog is removed; only onFinish does work.
			new CountDownTimer(500, 250) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					cancelProgressDialog();
					// update ui: show load success tips
					UQUtils.showTips(activity, "uq__txt_load_success");
					if (null != downLoadListener) {
						downLoadListener.loadSuccess();
					}
					// install apk
					installApk();
				}
			}.start();
		}

	}
	

	
	
	
	/***
	 * 进入安装界面
	 */
	public void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI points at the path chosen in LoadApk, so installApk must run after a
		// LoadApk call has set filePath; the package-archive MIME type makes the system offer the
		// installer.
		Uri uri = Uri.parse("file://" + filePath);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	
	
	/**
	 * 显示等待
	 */
	@SuppressLint("NewApi")
	public void showProgressDialog(int currentSize, int totalSize) {
		// The dialog and its maximum are built only on the first progress update after a cancel,
		// so the maximum comes from that update's total.
		if (null == prodialog) {
			prodialog = new ProgressDialog(activity);
			prodialog.setCancelable(false);
			prodialog.setCanceledOnTouchOutside(false);
			prodialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			prodialog.setMax(totalSize);
			prodialog.setOwnerActivity(activity);
			prodialog.setTitle(CusRes.getInstance(activity).getResStringId("uq_txt_loading"));
		}

		if (!prodialog.isShowing()) {
			prodialog.setProgress(0);
			prodialog.show();
			// setProgressNumberFormat exists from API 11; passing null hides the current/max count
			// text.
			if (Build.VERSION.SDK_INT > 10) {
				prodialog.setProgressNumberFormat(null);
			}
		}
		prodialog.setProgress(currentSize);
	}

	/**
	 * 取消等待
	 */
	public void cancelProgressDialog() {
		if (prodialog != null) {
			prodialog.cancel();
			// Clearing the field makes the next download build a new dialog with its own maximum.
			prodialog = null;
		}
	}

}
