/*
 * Stand-in for the SDK's servers, which cannot be had here: the user/pay/statistics backend, the
 * USDK server, the log server, the game's login and log server, the account lock and rollback
 * URLs, the user-center pages, the update package download and the Naver profile API.
 * One plain server on this machine only: HTTP on 127.0.0.1:18088, HTTPS on 127.0.0.1:443 (the
 * Naver profile; stubs/hosts maps apis.naver.com to loopback). State is kept in memory and each
 * answer is worked out from what the request sends. Paths: see ROUTES.md beside this file.
 * Error statuses (HTTP status, plain text body): 621 bad clientId/clientSecret, 451 name taken,
 * 456 bad name, 452 bad or wrong password, 453 email taken, 457 bad email, 454 unknown user,
 * 455 no region, 624 unknown token, 458 third-party account already bound, 400 missing parameter.
 * For tests: received(...) lists the requests got, setUpdate(...) sets what sdk/init.json answers,
 * lockAccount(userId) marks a withdrawal, setClient(...) fixes the accepted client, fail(...) makes a path
 * answer an error status, reset().
 */
package com.uq.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class StandInServer {
	public static final int PORT = 18088;
	public static final int HTTPS_PORT = 443;
	public static final String BASE = "http://127.0.0.1:" + PORT + "/";
	/** Update types sdk/init.json answers with (UpdateVersion: 1_1 and 2_1 go to the browser). */
	public static final String UPDATE_NONE = "0", UPDATE_OPTIONAL = "1", UPDATE_FORCED = "2";

	/** One request the server got: method, path (without query), query and body parameters, raw body. */
	public static final class Received {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public final String body;
		/** the request's Cookie header, null when none */
		public final String cookie;

		Received(String method, String path, Map<String, String> params, String body, String cookie) {
			this.method = method;
			this.path = path;
			this.params = Collections.unmodifiableMap(params);
			this.body = body;
			this.cookie = cookie;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	private static final class Account {
		String userId, username = "", password = "", email = "", token, deviceId = "", region = "";
		String source, userType, thirdService = "", thirdUserId = "", thirdNick = "";
	}

	private static final Object STATE = new Object();
	private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<Received>());
	private static final Map<String, Account> BY_ID = new HashMap<>();
	private static final Map<String, Account> BY_NAME = new HashMap<>();
	private static final Map<String, Account> BY_TOKEN = new HashMap<>();
	private static final Map<String, Account> BY_DEVICE = new HashMap<>();
	private static final Map<String, Account> BY_THIRD = new HashMap<>();
	private static final Map<String, String> LOCKED = new HashMap<>();
	private static final Map<String, Map<String, String>> ORDERS = new LinkedHashMap<>();
	private static final AtomicLong NEXT_USER = new AtomicLong(10001);
	private static final AtomicLong NEXT_ORDER = new AtomicLong(1);
	/** path ends answered with an HTTP status on purpose (fail) */
	private static final Map<String, Integer> FAILING = new java.util.concurrent.ConcurrentHashMap<>();
	/** Virtual currency per currency: {baseAmount, vcAmount}. */
	private static final Map<String, int[]> RATES = new HashMap<>();
	static {
		RATES.put("USD", new int[] { 1, 100 });
		RATES.put("CNY", new int[] { 1, 15 });
		RATES.put("KRW", new int[] { 100, 10 });
	}

	/** The Naver member the profile API knows: the test user the Naver login stand-in signs in. */
	public static final String NAVER_ENC_ID = "5c0e1f2a9b7d4e3c8a6f0b1d2e3f4a5b", NAVER_NICKNAME = "NaverTester";
	private static volatile String updateType = UPDATE_NONE;
	private static volatile String updateUrl = BASE + "download/update.apk";
	private static volatile String clientId, clientSecret;
	private static final String KEEPER = "standin-server-keeper";
	private static StandInServer running;

	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	private Thread keeper;

	private StandInServer() {
	}

	/** Starts the server once; later calls return the running instance. */
	public static synchronized StandInServer start() {
		if (running != null) {
			return running;
		}
		// Robolectric may load this class again in another sandbox: the copy started there stops first.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (KEEPER.equals(t.getName())) {
				t.interrupt();
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		StandInServer s = new StandInServer();
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		});
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(s.pool);
			s.http.start();
		} catch (Exception e) {
			s.pool.shutdownNow();
			throw new IllegalStateException("stand-in server cannot listen on " + PORT, e);
		}
		try {
			File ks = Tls.keystore();
			s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
			s.https.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext(ks)));
			s.https.createContext("/", s::handle);
			s.https.setExecutor(s.pool);
			s.https.start();
			Tls.trustInThisJvm(ks);
		} catch (Exception e) {
			System.err.println("stand-in server: no HTTPS on " + HTTPS_PORT + ": " + e);
			if (s.https != null) {
				s.https.stop(0);
				s.https = null;
			}
		}
		s.keeper = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				synchronized (StandInServer.class) {
					if (running == s) {
						stop();
					}
				}
			}
		}, KEEPER);
		s.keeper.setDaemon(true);
		s.keeper.start();
		running = s;
		return s;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			if (running.https != null) {
				running.https.stop(0);
			}
			running.pool.shutdownNow();
			if (running.keeper != Thread.currentThread()) {
				running.keeper.interrupt();
			}
			running = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on " + BASE + (running.https != null ? " and https://127.0.0.1:" + HTTPS_PORT + "/" : ""));
		Thread.currentThread().join();
	}

	/* ---------------- settings and records for tests ---------------- */

	/** Every request received so far, oldest first. */
	public static List<Received> received() {
		synchronized (RECEIVED) {
			return new ArrayList<>(RECEIVED);
		}
	}

	/** The requests whose path ends with pathEnd, e.g. "sdk/reportLog.json". */
	public static List<Received> received(String pathEnd) {
		List<Received> l = new ArrayList<>();
		for (Received r : received()) {
			if (r.path.endsWith(pathEnd)) {
				l.add(r);
			}
		}
		return l;
	}

	public static void clearReceived() {
		RECEIVED.clear();
	}

	/** What sdk/init.json answers: UPDATE_NONE, UPDATE_OPTIONAL, UPDATE_FORCED (or "1_1", "2_1"). */
	public static void setUpdate(String type) {
		updateType = type;
	}

	/** Update type and package URL; a null URL means the package this server serves itself. */
	public static void setUpdate(String type, String url) {
		updateType = type;
		updateUrl = url != null ? url : BASE + "download/update.apk";
	}

	/** When set, only this client pair is accepted (else any non-empty pair). */
	public static void setClient(String id, String secret) {
		clientId = id;
		clientSecret = secret;
	}

	/** Marks the account as having asked to be removed now, as the user center's withdraw does. */
	public static void lockAccount(String userId) {
		synchronized (STATE) {
			LOCKED.put(userId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
	}

	/** Requests whose path ends with pathEnd are answered with that HTTP status, until reset(). */
	public static void fail(String pathEnd, int status) {
		FAILING.put(pathEnd, status);
	}

	/** Forgets all accounts, orders, locks and records, and goes back to the default settings. */
	public static void reset() {
		synchronized (STATE) {
			BY_ID.clear();
			BY_NAME.clear();
			BY_TOKEN.clear();
			BY_DEVICE.clear();
			BY_THIRD.clear();
			LOCKED.clear();
			ORDERS.clear();
		}
		RECEIVED.clear();
		FAILING.clear();
		setUpdate(UPDATE_NONE, null);
		setClient(null, null);
	}

	/* ---------------- request handling ---------------- */

	/** The answer to one request. */
	private static final class Reply {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		String cookie;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json;charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply error(int status, String text) {
		return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String inner) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + inner + "</body></html>";
		return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply ok() {
		return json(Json.map("respCode", 200, "message", "ok"));
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] raw = ex.getRequestBody().readAllBytes();
			String body = new String(raw, StandardCharsets.UTF_8);
			Map<String, String> p = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, Object> jsonBody = ct.contains("json") || body.trim().startsWith("{") ? Json.object(body) : null;
			if (jsonBody != null) {
				for (Map.Entry<String, Object> e : jsonBody.entrySet()) {
					Object v = e.getValue();
					p.put(e.getKey(), v == null ? "" : v instanceof String ? (String) v : Json.write(v));
				}
			} else if (!ct.contains("multipart")) {
				form(body, p);
			}
			RECEIVED.add(new Received(ex.getRequestMethod(), path, new LinkedHashMap<>(p), body,
					ex.getRequestHeaders().getFirst("Cookie")));
			Reply r = null;
			for (Map.Entry<String, Integer> f : FAILING.entrySet()) {
				if (path.endsWith(f.getKey())) {
					r = error(f.getValue(), "failing on purpose");
				}
			}
			synchronized (STATE) {
				r = r != null ? r : route(path, p);
			}
			if (r == null) {
				r = error(404, "no such path: " + path);
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			if (r.cookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", r.cookie);
			}
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			ex.getResponseBody().write(r.body);
		} catch (Exception e) {
			try {
				byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, b.length);
				ex.getResponseBody().write(b);
			} catch (Exception ignored) {
				// headers already sent
			}
		} finally {
			ex.close();
		}
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	private static Reply route(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/upay/")) {
			return upay(path.substring(6), p);
		}
		if (path.startsWith("/center/")) {
			return center(path.substring(8), p);
		}
		if (path.startsWith("/usdk/")) {
			String sub = path.substring(6);
			return usdk(sub.startsWith("upay_sdk/") ? sub.substring(9) : sub, p);
		}
		if (path.equals("/statup/record/userInfo.json") || path.equals("/statup/record/userAction.json")
				|| path.equals("/log/sdk/reportLog.json")) {
			return ok();
		}
		if (path.startsWith("/game/")) {
			return game(path.substring(6), p);
		}
		if (path.equals("/download/update.apk")) {
			return new Reply(200, "application/vnd.android.package-archive",
					("stand-in update package for " + updateType + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
		}
		if (path.equals("/nidlogin/nid/getUserProfile.xml")) {
			return naverProfile(p);
		}
		return null;
	}

	/* ---------------- SDK user / pay backend (Constants.URL_BASE_UPAY) ---------------- */

	private static Reply upay(String sub, Map<String, String> p) throws Exception {
		if (sub.endsWith("captcha.jpg")) {
			return captcha();
		}
		switch (sub) {
		case "oauth/loginForOAuth.json":
			return passwordLogin(p);
		case "oauth/registForOAuth.json":
			return register(p);
		case "oauth/loginWithToken.json":
			return tokenLogin(p);
		case "oauth/loginWithDeviceId.json":
			return deviceLogin(p);
		case "oauth/loginWith3rdService.json":
		case "facebook/loginReport.json":
			return thirdLogin(p);
		case "oauth/bindEmail.json":
			return bindEmail(p);
		case "user/isLock.json":
			return isLock(p);
		case "user/rollback.json":
			return rollback(p);
		case "user/resetPassword.json":
			return resetPassword(p);
		case "sdk/init.json":
			return init(p);
		case "common/genTransId.json":
			return json(Json.map("respCode", 200, "transId", newOrder(p)));
		case "googleplay/reportDatas.json":
		case "googleplay/reportData.json":
		case "nstore/reportDatas.json":
		case "tstore/reportDatas.json":
			return payReport(p);
		case "exchangeRate/getExchangeRate.json":
			return exchangeRate(p);
		case "exchangeRate/getVcAmount.json":
			return vcAmount(p);
		case "sdk/reportLog.json":
		case "msg/submitErrorLog":
			return ok();
		default:
			return null;
		}
	}

	private static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s.trim();
	}

	/** null when the client pair is accepted, else the 621 answer. */
	private static Reply client(Map<String, String> p) {
		String id = v(p, "clientId"), secret = v(p, "clientSecret");
		boolean good = clientId != null ? clientId.equals(id) && clientSecret.equals(secret) : !id.isEmpty() && !secret.isEmpty();
		return good ? null : error(621, "Invalid clientId or clientSecret");
	}

	private static Account newAccount(String source, String userType, Map<String, String> p) {
		Account a = new Account();
		a.userId = String.valueOf(NEXT_USER.getAndIncrement());
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.source = source;
		a.userType = userType;
		a.deviceId = v(p, "deviceId");
		a.region = v(p, "region");
		BY_ID.put(a.userId, a);
		BY_TOKEN.put(a.token, a);
		return a;
	}

	/** The login answer the callers parse: accessToken, userId and user (a JSON string). */
	private static Reply loggedIn(Account a) {
		Map<String, Object> user = Json.map("id", a.userId, "username", a.username, "email", a.email, "mobile", "0",
				"source", a.source, "userType", a.userType, "deviceId", a.deviceId, "region", a.region,
				"thirdServiceName", a.thirdService, "thirdUserId", a.thirdUserId, "thirdNickName", a.thirdNick);
		return json(Json.map("accessToken", a.token, "userId", a.userId, "user", Json.write(user)));
	}

	private static Reply passwordLogin(Map<String, String> p) {
		Reply bad = client(p);
		if (bad != null) {
			return bad;
		}
		Account a = BY_NAME.get(v(p, "username").toLowerCase());
		if (a == null) {
			return error(454, "user does not exist");
		}
		if (!a.password.equals(v(p, "password"))) {
			return error(452, "wrong password");
		}
		return loggedIn(a);
	}

	private static Reply register(Map<String, String> p) {
		Reply bad = client(p);
		if (bad != null) {
			return bad;
		}
		String name = v(p, "username"), pw = v(p, "password"), email = v(p, "email");
		if (!name.matches("[a-zA-Z0-9]{6,16}")) {
			return error(456, "username must be 6 to 16 letters or digits");
		}
		if (BY_NAME.containsKey(name.toLowerCase())) {
			return error(451, "username already taken");
		}
		if (!pw.matches("[a-zA-Z0-9]{8,12}")) {
			return error(452, "password must be 8 to 12 letters or digits");
		}
		if (!email.matches("^([\\w-])+(\\.[\\w-]+)*@([\\w-])+((\\.[\\w-]{2,}){1,3})$")) {
			return error(457, "invalid email");
		}
		if (emailTaken(email, null)) {
			return error(453, "email already used");
		}
		if (v(p, "region").isEmpty()) {
			return error(455, "region missing");
		}
		Account a = newAccount("UPAY", "FORMAL", p);
		a.username = name;
		a.password = pw;
		a.email = email;
		BY_NAME.put(name.toLowerCase(), a);
		return loggedIn(a);
	}

	private static boolean emailTaken(String email, Account except) {
		for (Account a : BY_ID.values()) {
			if (a != except && a.email.equalsIgnoreCase(email)) {
				return true;
			}
		}
		return false;
	}

	private static Reply tokenLogin(Map<String, String> p) {
		Reply bad = client(p);
		if (bad != null) {
			return bad;
		}
		Account a = BY_TOKEN.get(v(p, "accessToken"));
		return a == null ? error(624, "invalid accessToken") : loggedIn(a);
	}

	/** Quick start: the device's guest account, made at its first request. */
	private static Reply deviceLogin(Map<String, String> p) {
		Reply bad = client(p);
		if (bad != null) {
			return bad;
		}
		String device = v(p, "deviceId");
		if (device.isEmpty()) {
			return error(400, "deviceId missing");
		}
		Account a = BY_DEVICE.get(device);
		if (a == null) {
			a = newAccount("DEVICEID", "VISITOR", p);
			a.username = "Guest" + a.userId;
			BY_DEVICE.put(device, a);
		}
		return loggedIn(a);
	}

	/** Login by a third-party id (Google, Naver...): the account associated with it, made at first use. */
	private static Reply thirdLogin(Map<String, String> p) {
		String service = v(p, "thirdServiceName"), thirdId = v(p, "thirdUserId");
		if (service.isEmpty() || thirdId.isEmpty()) {
			return error(400, "thirdServiceName and thirdUserId required");
		}
		if (p.containsKey("clientId")) {
			Reply bad = client(p);
			if (bad != null) {
				return bad;
			}
		}
		if (p.containsKey("accessToken")) {
			return bindThird(p);
		}
		Account a = BY_THIRD.get(service.toLowerCase() + ":" + thirdId);
		if (a == null) {
			a = newAccount("THRID", "FORMAL_THIRD", p);
			attachThird(a, p);
		} else if (!v(p, "thirdNickName").isEmpty()) {
			a.thirdNick = v(p, "thirdNickName");
		}
		return loggedIn(a);
	}

	private static void attachThird(Account a, Map<String, String> p) {
		a.thirdService = v(p, "thirdServiceName");
		a.thirdUserId = v(p, "thirdUserId");
		a.thirdNick = v(p, "thirdNickName").isEmpty() ? a.thirdService + "_" + a.thirdUserId : v(p, "thirdNickName");
		if (a.username.isEmpty()) {
			a.username = a.thirdNick;
		}
		BY_THIRD.put(a.thirdService.toLowerCase() + ":" + a.thirdUserId, a);
	}

	/** Binds the logged-in guest (accessToken, userId) to a third-party id no other account holds. */
	private static Reply bindThird(Map<String, String> p) {
		Account a = BY_TOKEN.get(v(p, "accessToken"));
		if (a == null || !v(p, "userId").isEmpty() && !a.userId.equals(v(p, "userId"))) {
			return error(624, "invalid accessToken");
		}
		Account other = BY_THIRD.get(v(p, "thirdServiceName").toLowerCase() + ":" + v(p, "thirdUserId"));
		if (other != null && other != a) {
			return error(458, "this third-party account is already bound to another account");
		}
		if (other == null && !"VISITOR".equals(a.userType)) {
			return error(458, "only a guest account can be bound");
		}
		attachThird(a, p);
		a.source = "THRID";
		a.userType = "FORMAL_THIRD";
		return loggedIn(a);
	}

	private static Reply bindEmail(Map<String, String> p) {
		Account a = BY_TOKEN.get(v(p, "accessToken"));
		if (a == null) {
			return error(624, "invalid accessToken");
		}
		String email = v(p, "email");
		if (!email.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$")) {
			return error(457, "invalid email");
		}
		if (emailTaken(email, a)) {
			return error(453, "email already used");
		}
		a.email = email;
		return json(Json.map("respCode", 200, "email", email));
	}

	/* CallbackCpUser reads status 200 plus data (with createTime) for a locked account. */
	private static Reply isLock(Map<String, String> p) {
		String id = v(p, "userId");
		String since = LOCKED.get(id);
		if (since == null) {
			return json(Json.map("status", 404, "message", "not locked"));
		}
		return json(Json.map("status", 200, "message", "locked", "data", Json.map("userId", id, "createTime", since)));
	}

	private static Reply rollback(Map<String, String> p) {
		if (LOCKED.remove(v(p, "userId")) == null) {
			return json(Json.map("status", 404, "message", "not locked"));
		}
		return json(Json.map("status", 200, "message", "rollback success"));
	}

	private static Reply init(Map<String, String> p) {
		Map<String, Object> data = Json.map("appId", v(p, "appId"), "cpId", v(p, "cpId"), "channelId", v(p, "channelId"),
				"version", v(p, "version"), "verionControl", Json.map("updateType", updateType, "updateUrl", updateUrl));
		return json(Json.map("respCode", 200, "data", data));
	}

	private static String newOrder(Map<String, String> p) {
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", NEXT_ORDER.getAndIncrement());
		ORDERS.put(id, new LinkedHashMap<>(p));
		return id;
	}

	/* Pay reports: datas is a JSON array of {signedData, encryptedData}; kept in the received list. */
	private static Reply payReport(Map<String, String> p) {
		Object datas;
		try {
			datas = Json.parse(v(p, "datas"));
		} catch (RuntimeException e) {
			datas = null;
		}
		if (!(datas instanceof List) || ((List<?>) datas).isEmpty()) {
			return json(Json.map("respCode", 400, "message", "datas missing"));
		}
		return json(Json.map("respCode", 200, "message", "received " + ((List<?>) datas).size()));
	}

	private static int[] rate(Map<String, String> p) {
		int[] r = RATES.get(v(p, "currency").toUpperCase());
		return r != null ? r : new int[] { 1, 10 };
	}

	private static Reply exchangeRate(Map<String, String> p) {
		int[] r = rate(p);
		return json(Json.map("currency", v(p, "currency"), "baseAmount", r[0], "vcAmount", r[1]));
	}

	private static Reply vcAmount(Map<String, String> p) {
		int[] r = rate(p);
		double amount;
		try {
			amount = Double.parseDouble(v(p, "baseAmount"));
		} catch (NumberFormatException e) {
			return error(400, "baseAmount missing");
		}
		return json(Json.map("currency", v(p, "currency"), "baseAmount", v(p, "baseAmount"), "total",
				String.valueOf(Math.round(amount * r[1] / r[0]))));
	}

	private static Reply resetPassword(Map<String, String> p) {
		Account a = BY_NAME.get(v(p, "username").toLowerCase());
		String back = "<p><a href=\"" + BASE + "center/user/loadingRetrievePW.json\">Back</a></p>";
		if (a == null) {
			return status(html("Reset password", "<p>User does not exist.</p>" + back), 454);
		}
		if (a.email.isEmpty() || !a.email.equalsIgnoreCase(v(p, "email"))) {
			return status(html("Reset password", "<p>The email does not match this account.</p>" + back), 453);
		}
		if (!v(p, "password").matches("[a-zA-Z0-9]{8,12}")) {
			return status(html("Reset password", "<p>Password must be 8 to 12 letters or digits.</p>" + back), 452);
		}
		a.password = v(p, "password");
		BY_TOKEN.remove(a.token);
		a.token = UUID.randomUUID().toString().replace("-", "");
		BY_TOKEN.put(a.token, a);
		return html("Reset password", "<p>Password changed.</p><p><a href=\"" + BASE + "center/user/loading.json?method=updatePassword&accessToken="
				+ a.token + "&userId=" + a.userId + "\">Continue</a></p>");
	}

	private static Reply status(Reply r, int status) {
		r.status = status;
		return r;
	}

	private static Reply captcha() throws Exception {
		String code = String.format("%04d", (int) (Math.random() * 10000));
		String session = UUID.randomUUID().toString().replace("-", "");
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(code, 20, 28);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		Reply r = new Reply(200, "image/jpeg", out.toByteArray());
		r.cookie = "JSESSIONID=" + session + "; Path=/";
		return r;
	}

	/* ---------------- user-center pages (RecoverPwActivity posts the login's fields) ---------------- */

	private static Reply center(String sub, Map<String, String> p) {
		String close = "<p><a href=\"" + BASE + "center/user/loading.json?method=close\">Close</a></p>";
		switch (sub) {
		case "user/loading.json": {
			Account a = BY_TOKEN.get(v(p, "accessToken"));
			if (a == null) {
				return html("User center", "<p>Not logged in.</p>" + close);
			}
			String inner = "<p>Account: " + esc(a.username) + " (" + a.userId + ")</p><p>Email: " + esc(a.email) + "</p>"
					+ "<p><a href=\"" + BASE + "center/user/loading.json?method=exitAccount\">Switch account</a></p>"
					+ "<p><a href=\"" + BASE + "center/user/goCService.json\">Customer service</a></p>"
					+ (a.thirdService.isEmpty() ? "" : "<p><a href=\"" + BASE + "center/user/loading.json?method=accessRevoked\">Disconnect "
							+ esc(a.thirdService) + "</a></p>")
					+ "<form method=\"post\" action=\"" + BASE + "center/user/withdraw.json\"><input type=\"hidden\" name=\"accessToken\" value=\""
					+ a.token + "\"><button type=\"submit\">Withdraw account</button></form>" + close;
			return html("User center", inner);
		}
		case "user/withdraw.json": {
			Account a = BY_TOKEN.get(v(p, "accessToken"));
			if (a == null) {
				return html("User center", "<p>Not logged in.</p>" + close);
			}
			lockAccount(a.userId);
			return html("User center", "<p>Withdrawal requested. Logging in within 7 days restores the account.</p>"
					+ "<p><a href=\"" + BASE + "center/user/loading.json?method=exitAccount\">Log out</a></p>");
		}
		case "user/goCService.json":
		case "cs.html":
			return html("Customer service", "<p>Write to the support desk from this page; answers come by email.</p>" + close);
		case "user/loadingRetrievePW.json":
			return html("Reset password", "<form method=\"post\" action=\"" + BASE + "upay/user/resetPassword.json\">"
					+ "<p>Username <input name=\"username\"></p><p>Email <input name=\"email\"></p>"
					+ "<p>New password <input name=\"password\" type=\"password\"></p><button type=\"submit\">Reset</button></form>" + close);
		case "agreement.html":
			return html("Terms of use" + (v(p, "region").endsWith("_COPY") ? " and privacy" : ""), "<p>Region: " + esc(v(p, "region"))
					+ "</p><p>By playing you accept the terms of use of the game and of its account service. Account data is kept"
					+ " only to run the game and is deleted 7 days after a withdrawal request.</p>");
		case "bbs.html":
			return html("Community", "<p>No posts yet.</p>" + close);
		default:
			return null;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/* ---------------- USDK server ---------------- */

	private static Reply usdk(String sub, Map<String, String> p) {
		switch (sub) {
		case "common/genTransId":
			return json(Json.map("respCode", 200, "data", Json.map("transId", newOrder(p))));
		case "common/reportStatEvent":
		case "common/reportUserInfo":
		case "common/reportPayInfo":
		case "common/reportStatGameServer":
			return ok();
		case "channel/UQ/notify":
			return new Reply(200, "text/plain;charset=UTF-8", "success".getBytes(StandardCharsets.UTF_8));
		default:
			return null;
		}
	}

	/* ---------------- the game's login and log server (LORBERIX_*_URL) ---------------- */

	private static Reply game(String sub, Map<String, String> p) {
		switch (sub) {
		case "login": {
			// sdkx_token is the SDK login as JSON (token, channelId, userId = channel id + SDK user id, ...):
			// checked against the SDK's accounts.
			Map<String, Object> sdk = Json.object(v(p, "sdkx_token"));
			Account a = sdk == null ? null : BY_TOKEN.get(String.valueOf(sdk.get("token")));
			if (a == null || !(sdk.get("channelId") + a.userId).equals(String.valueOf(sdk.get("userId")))) {
				return json(Json.map("errMsg", "login check failed"));
			}
			return json(Json.map("access_token", UUID.randomUUID().toString().replace("-", ""), "uid", a.userId));
		}
		case "logdata":
		case "paynotify":
			return json(Json.map("ret", 0, "msg", "ok"));
		case "launch":
			return json(Json.map("gid", v(p, "gid"), "sdkid", v(p, "sdkid"), "cdn", v(p, "cdn"), "appversion", v(p, "appversion")));
		case "serverlist":
			return json(Json.map("servers", Collections.singletonList(Json.map("id", "1", "name", "S1", "url", BASE + "game/login"))));
		default:
			return null;
		}
	}

	/* ---------------- Naver profile API (HTTPS, apis.naver.com mapped to loopback) ---------------- */

	private static Reply naverProfile(Map<String, String> p) {
		// The Naver login stand-in signs in the one test member and hands out 32 hex char tokens.
		String xml;
		int status = 200;
		// Only the token's form is checked here: any 32 lowercase hex characters pass, and every
		// passing token gets the same fixed member (NAVER_ENC_ID, NAVER_NICKNAME). The Naver
		// profile API instead looks the token up and answers with the profile of the member it was
		// issued to.
		if (!v(p, "access_token").matches("[0-9a-f]{32}")) {
			status = 401;
			xml = "<data><result><resultcode>024</resultcode><message>Authentication failed</message></result></data>";
		} else {
			xml = "<data><result><resultcode>00</resultcode><message>success</message></result><response><enc_id>" + NAVER_ENC_ID
					+ "</enc_id><nickname>" + NAVER_NICKNAME + "</nickname></response></data>";
		}
		return new Reply(status, "text/xml;charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + xml).getBytes(StandardCharsets.UTF_8));
	}
}
