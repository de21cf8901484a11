/*
 * Sends URL-encoded form POSTs off the main thread and hands the outcome back on the main thread.
 * postAsync starts a new thread that calls post. post builds the form body, writes it, and reads
 * the whole answer as UTF-8 text. An exception or a status other than 200 leaves the body null.
 * The worker then posts one Runnable to a Handler on the main looper, which calls onResponse for a
 * body and onCancelled for null.
 */
package com.lorberix.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	/**
	 * Posts params as a form to url on a thread of its own; the listener hears the answer on the
	 * main thread.
	 */
	public static void postAsync(final String url, final Map<String, String> params, final HttpListener listener) {
		// Created on the calling thread but bound to the main looper, so the callback reaches the
		// main thread whichever thread called postAsync.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					body = post(url, params);
				} catch (Exception e) {
					Log.e("HttpUtils", url + " : " + e);
				}
				// A final copy is needed because the inner Runnable captures it, and body itself
				// is reassigned in the try.
				final String result = body;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onResponse(result);
						} else {
							listener.onCancelled();
						}
					}
				});
			}
		}).start();
	}

	/** The body of the answer, or null when the status is not 200. */
	private static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are joined with '&' in the map's iteration order, and a null value becomes an
		// empty value, so a=1 then b=null gives a=1&b=.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// A status other than 200 returns null without reading the body, and the finally block
			// still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("HttpUtils", url + " : HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
