package com.dalritra.sdk.upay_inland.base.core.log;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a report of an uncaught exception in files/crash/crash-<time>.log, where the SDK's log
 * upload picks it up, then hands the exception on to the handler that was there before.
 */
public class USDKCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final USDKCrashHandler instance = new USDKCrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private USDKCrashHandler() {
	}

	public static USDKCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// init runs on every initActivity; only a handler other than this one is kept.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		long time = System.currentTimeMillis();
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
			pw.println("package=" + context.getPackageName());
			pw.println("model=" + Build.MODEL);
			pw.println("sdk=" + Build.VERSION.SDK_INT);
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
