package com.lorberix.dgs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's page behind each of the app's WebViews, which load nothing under Robolectric: like a
 * browser it fetches from the server what the app loads or posts, and keeps the page for the player
 * (Phone: its text and links in the report, a link followed, the form submitted).
 */
@Implements(WebView.class)
public class Page extends ShadowWebView {
	private static final Pattern LINK = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);
	private static final Pattern FORM = Pattern.compile("<form ([^>]*)>(.*?)</form>", Pattern.DOTALL);
	private static final Pattern INPUT = Pattern.compile("<input ([^>]*)>");
	private String url;
	private int status;
	private String html = "";

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		fetch(url, null);
	}

	@Implementation
	protected void postUrl(String url, byte[] data) {
		super.loadUrl(url);
		fetch(url, data);
	}

	private void fetch(String url, byte[] data) {
		if (!url.startsWith("http")) return; // javascript: runs nothing here
		this.url = url;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (data != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(data);
			}
			status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			status = 0;
			html = "<p>Web page not available: " + e + "</p>";
		}
	}

	/** The address of the link with that text on the page, or null. */
	String link(String text) {
		Matcher m = LINK.matcher(html);
		while (m.find()) {
			if (plain(m.group(2)).trim().equals(text)) return URI.create(url).resolve(unescape(m.group(1))).toString();
		}
		return null;
	}

	/** The page's form filled in: {address, method, body}, the fields typed over its own values; or null. */
	String[] form(Map<String, String> typed) {
		Matcher f = FORM.matcher(html);
		if (!f.find()) return null;
		StringBuilder body = new StringBuilder();
		Matcher in = INPUT.matcher(f.group(2));
		while (in.find()) {
			String name = attr(in.group(1), "name");
			String value = typed.containsKey(name) ? typed.get(name) : attr(in.group(1), "value");
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
		return new String[] { URI.create(url).resolve(attr(f.group(1), "action")).toString(), attr(f.group(1), "method"), body.toString() };
	}

	/** The page as the player reads it: links in [ ], fields in { }, buttons in ( ). */
	@Override
	public String toString() {
		if (url == null) return "page: -";
		StringBuilder out = new StringBuilder("page ").append(url).append(" (").append(status).append(')');
		for (String line : plain(html.replaceAll("(?s)<title>.*?</title>", "")).split("\n")) {
			if (!line.trim().isEmpty()) out.append("\n  ").append(line.trim());
		}
		return out.toString();
	}

	private static String plain(String html) {
		String s = LINK.matcher(html).replaceAll("[$2]").replaceAll("<input [^>]*type=\"hidden\"[^>]*>", "")
				.replaceAll("<input [^>]*name=\"([^\"]*)\"[^>]*>", "{$1}").replaceAll("(?s)<button[^>]*>(.*?)</button>", "($1)")
				.replaceAll("<(br|/p|/h\\d|/div|/li|/form)[^>]*>", "\n").replaceAll("<[^>]*>", "");
		return unescape(s);
	}

	private static String attr(String attrs, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attrs);
		return m.find() ? unescape(m.group(1)) : "";
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
	}
}
