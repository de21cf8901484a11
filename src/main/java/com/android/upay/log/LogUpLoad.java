/*
 * Background uploader for the collected log and the crash files. upLoad starts one thread. It
 * sends LogCollection's text and, on success, trims only the length it sent. It then sends each
 * file under files/crash and deletes each one the server accepts. A running flag, checked and set
 * under the instance lock, stops a second call from starting a parallel pass until the thread
 * ends. send builds the form from app, device, user and build data.
 */
package com.android.upay.log;

import android.content.Context;
import android.os.Build;

import com.android.upay.net.ConnectionNet;
import com.android.upay.util.Constants;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;
import com.android.upay.util.VersionInfor;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the collected log and the crash reports kept in files/crash/ to the log server; what
 * the server took is deleted, the rest waits for the next upload.
 */
public class LogUpLoad {
	private static LogUpLoad instance;
	private Context context;
	private boolean running = false;

	private LogUpLoad(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LogUpLoad getInstance(Context context) {
		if (instance == null) {
			instance = new LogUpLoad(context);
		}
		return instance;
	}

	public void upLoad() {
		synchronized (this) {
			// The check and the set happen together under the lock, so two callers cannot both
			// start a thread.
			if (running) {
				return;
			}
			running = true;
		}
		new Thread() {
			public void run() {
				try {
					// init makes sure the log file is set. Without it, read returns an empty
					// string and nothing is sent.
					LogCollection.getInstance().init(context);
					String log = LogCollection.getInstance().read();
					if (log.length() > 0 && send("log", "upaylog.txt", log)) {
						// Removing by length, rather than clearing, keeps lines collected while
						// the request was in flight.
						LogCollection.getInstance().remove(log.length());
					}
					File[] crashes = new File(context.getFilesDir(), "crash").listFiles();
					// listFiles returns null when the crash directory does not exist.
					if (crashes != null) {
						for (File file : crashes) {
							String content = UQUtils.convertStreamToString(new FileInputStream(file));
							if (send("crash", file.getName(), content)) {
								file.delete();
							}
						}
					}
				} catch (Exception e) {
					// Any exception ends the whole pass. Unsent crash files stay for the next
					// call.
					e.printStackTrace();
				} finally {
					synchronized (LogUpLoad.this) {
						// Reset in finally so a failed pass does not block later uploads.
						running = false;
					}
				}
			}
		}.start();
	}

	private boolean send(String type, String fileName, String content) {
		String[] infor = UQUtils.getAppInfor(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.HTTP_TYPE, type);
		params.put("fileName", fileName);
		params.put("content", content);
		params.put(Constants.HTTP_CHANNELID, infor[0]);
		params.put(Constants.HTTP_APP_ID, infor[1]);
		params.put(Constants.HTTP_CP_ID, infor[2]);
		params.put(Constants.HTTP_DEVICEID, UQUtils.getDeviceID(context));
		params.put(Constants.HTTP_USER_ID, UQUtils.getUserInfoForLogin(Constants.HTTP_USER_ID, context));
		params.put(Constants.HTTP_VERSION, VersionInfor.VERSIONCODE);
		params.put("model", Build.MODEL);
		params.put("osVersion", Build.VERSION.RELEASE);
		JSONObject result = ConnectionNet.connectService(Constants.URL_BASE_LOG + Constants.URL_LOG_UPLOAD, params,
				context);
		Logger.d("LogUpLoad " + fileName + ": " + result);
		// A null result means no answer came. Any status but 200, including 0 from a missing
		// statusCode, leaves the data in place.
		return result != null && result.optInt(Constants.STATUSCODE) == 200;
	}
}
