package com.android.upay.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.android.upay.util.UQUtils;

/**
 * Collects the SDK's reported log lines in files/upaylog.txt until LogUpLoad sends them.
 */
public class LogCollection {
	private static LogCollection instance;
	private File logFile;

	public static synchronized LogCollection getInstance() {
		if (instance == null) {
			instance = new LogCollection();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		if (logFile == null) {
			logFile = new File(context.getApplicationContext().getFilesDir(), "upaylog.txt");
		}
	}

	/** appends one time-stamped line */
	public synchronized void collect(String msg) {
		if (logFile == null) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(logFile, true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			writer.write(time + " " + msg + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** what is collected, "" when nothing */
	public synchronized String read() {
		if (logFile == null || !logFile.exists()) {
			return "";
		}
		try {
			return UQUtils.convertStreamToString(new FileInputStream(logFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** drops the lines that were sent (the first length characters) and keeps newer ones */
	public synchronized void remove(int length) {
		String rest = read();
		rest = rest.length() > length ? rest.substring(length).trim() : "";
		if (rest.isEmpty()) {
			logFile.delete();
			return;
		}
		try {
			FileWriter writer = new FileWriter(logFile, false);
			writer.write(rest + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
