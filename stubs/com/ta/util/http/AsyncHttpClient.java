// Stand-in for ThinkAndroid's AsyncHttpClient (com.ta.util.http.AsyncHttpClient): downloads a URL into the
// handler's file on a background thread.
package com.ta.util.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpClient {
	private static final long PROGRESS_INTERVAL_MS = 200;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final FileHttpResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(handler.getFilePath());
				try {
					if (fetch(url, file, handler)) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.onSuccess(new byte[0]);
							}
						});
					} else {
						file.delete();
					}
				} catch (final IOException e) {
					file.delete();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onFailure(e);
						}
					});
				}
			}
		}, "download").start();
	}

	/** False when the handler interrupted it. */
	private boolean fetch(String url, File file, final FileHttpResponseHandler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " for " + url);
			long length = conn.getContentLengthLong();
			File dir = file.getParentFile();
			if (dir != null)
				dir.mkdirs();
			long start = System.nanoTime() / 1000000;
			long last = start - PROGRESS_INTERVAL_MS;
			long current = 0;
			byte[] buf = new byte[8192];
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				int n;
				while ((n = in.read(buf)) != -1) {
					if (handler.isInterrupt())
						return false;
					out.write(buf, 0, n);
					current += n;
					long now = System.nanoTime() / 1000000;
					if (now - last >= PROGRESS_INTERVAL_MS) {
						last = now;
						postProgress(handler, length > 0 ? length : current, current, start, now);
					}
				}
			}
			postProgress(handler, current, current, start, System.nanoTime() / 1000000);
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private void postProgress(final FileHttpResponseHandler handler, final long total, final long current,
			long start, long now) {
		final long speed = current * 1000 / Math.max(1, now - start);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.onProgress(total, current, speed);
			}
		});
	}
}
