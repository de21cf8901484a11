/*
 * One static helper posts a string map as a URL-encoded UTF-8 form. It wraps the HTTP status and
 * the response body in a JSONObject. Any exception while connecting, writing or reading is logged
 * and turns into null, so callers test for null before reading statusCode. The body is read as
 * text and not parsed here.
 */
package com.android.upay.net;

import android.content.Context;

import com.android.upay.util.Constants;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking form POST to the SDK servers; call it off the main thread.
 */
public class ConnectionNet {

	/**
	 * @return statusCode (the HTTP status) and statusInfor (the body), or null when no answer came
	 */
	public static JSONObject connectService(String url, Map<String, String> params, Context context) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// A null map sends an empty body.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Null values go out as empty strings. Keys and values are URL-encoded, so "a
					// b" becomes a+b.
					String value = entry.getValue() == null ? "" : entry.getValue();
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			Logger.d("ConnectionNet url: " + url + " params: " + body);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s to read. A timeout throws and the method returns null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Responses with status 400 or above carry their body on the error stream, and
			// getInputStream would throw for them. A null stream becomes "".
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String infor = in == null ? "" : UQUtils.convertStreamToString(in);
			JSONObject result = new JSONObject();
			result.put(Constants.STATUSCODE, code);
			result.put(Constants.STATURSINFOR, infor);
			Logger.d("ConnectionNet result: " + result);
			return result;
		} catch (Exception e) {
			Logger.e("ConnectionNet " + url + " failed: " + e);
		} finally {
			// disconnect runs on every path, including the null return.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
