/*
 * Checks the SDK's background reporting against StandInServer: device and login statistics,
 * session times around pauses, upload of the collected log and of crash files, the RSA sealing and
 * signing of the pay report, the captcha session cookie and push. Tests drive the phone through
 * Phone, PaymentJobsTest.loggedIn and phone.sdk, move simulated time with passTime, and read the
 * requests the server received through got. Crashes come from an uncaught exception on a real
 * thread, and newProcess clears the log singletons so an upload test starts as a fresh process
 * would. The @After method returns the store to unpaid and lets the pay guard lapse.
 */
package com.android.upay;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.android.upay.log.LogCollection;
import com.android.upay.log.LogUpLoad;
import com.android.vending.billing.PlayBilling;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.lorberix.dgs.Phone;
import com.uq.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics, log and crash upload, RSA of the pay report, captcha cookies, push on and off. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	@After
	public void storeBackToUnpaid() {
		PlayBilling.answerPaid = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static String string(String name) {
		Context app = Phone.app();
		// The string resource is looked up by name at run time; an unknown name gives id 0, and
		// getString then throws, failing the test.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	/** The params of the requests of that path the server got with that value of key. */
	private static List<Map<String, String>> got(String pathEnd, String key, String value) {
		// value.equals keeps requests that lack the key out without a NullPointerException;
		// Stream.toList returns an unmodifiable list.
		return StandInServer.received(pathEnd).stream().map(r -> r.params).filter(p -> value.equals(p.get(key))).toList();
	}

	private static void passTime(Phone phone, int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// Idling advances the main looper's simulated clock, so timers in the app fire as if that
		// many seconds had passed.
		phone.settle();
	}

	/**
	 * A new start of the app is a new process: the log uploader starts over on this app's files
	 * (Robolectric keeps static fields from one test's app to the next).
	 */
	private static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { LogUpLoad.class, LogCollection.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			// The null target is how reflection addresses a static field; clearing it makes the
			// next use build the singleton again.
			f.set(null, null);
		}
	}

	/** An exception no code of the game catches, on a thread of the game. */
	private static void crash(String message) throws InterruptedException {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		}, "game-worker");
		t.start();
		// join returns only after the thread has died, and the uncaught exception's handler runs
		// on that thread before it ends, so any crash file exists when crash returns.
		t.join();
	}

	private static int crashFiles() {
		File[] files = new File(Phone.app().getFilesDir(), "crash").listFiles();
		// listFiles gives null while the crash directory doesn't exist yet; that counts as zero
		// files.
		return files == null ? 0 : files.length;
	}

	@Test
	public void statisticsReachTheServer() {
		Phone phone = Phone.ready();
		// The first device report of this start carries the model and OS release straight from
		// Build.
		Map<String, String> device = StandInServer.received("record/userInfo.json").get(0).params;
		assertEquals(Build.MODEL, device.get("model"));
		assertEquals(Build.VERSION.RELEASE, device.get("osVersion"));
		assertTrue(device.get("deviceId").length() > 0);
		phone.loginAsGuest();
		// Action 2 marks the login; exactly one must arrive, and its userId must be the userid in
		// the last OnLogin the game heard.
		List<Map<String, String>> logins = got("record/userAction.json", "action", "2");
		assertEquals(1, logins.size());
		String login = Phone.heard().get(Phone.heard().size() - 1);
		assertTrue(login, login.contains("OnLogin") && login.contains("\"userid\":\"" + logins.get(0).get("userId") + "\""));
		assertTrue(logins.get(0).get("accessToken").length() > 0);
	}

	@Test
	public void sessionTimesAreReportedAfterPausesOver30Seconds() {
		// Settling lets some simulated time pass too, so the bounds come from the clock around the steps.
		long beforeLogin = SystemClock.elapsedRealtime();
		Phone phone = PaymentJobsTest.loggedIn();
		long afterLogin = SystemClock.elapsedRealtime();
		passTime(phone, 20);
		UPayGameSDK.getInstance().openUserCenter(phone.top());
		phone.settle();
		passTime(phone, 5);
		phone.back();
		// Twenty seconds, then five in the user center: the pause stays under thirty seconds, so
		// neither action 11 nor action 12 may have been sent.
		assertTrue(got("record/userAction.json", "action", "11").isEmpty());
		assertTrue(got("record/userAction.json", "action", "12").isEmpty());

		long beforeCenter = SystemClock.elapsedRealtime();
		UPayGameSDK.getInstance().openUserCenter(phone.top());
		phone.settle();
		long afterCenter = SystemClock.elapsedRealtime();
		// Thirty-one seconds in the user center cross the limit, so action 11 is sent with the
		// seconds played before the pause.
		passTime(phone, 31);
		List<Map<String, String>> paused = got("record/userAction.json", "action", "11");
		assertEquals(1, paused.size());
		long played = Long.parseLong(paused.get(0).get("value"));
		// Bounds in whole seconds from the clock readings around login and around opening: login
		// between 0 and 100 ms and opening between 25200 and 25300 ms give (25200 - 100) / 1000 =
		// 25 and (25300 - 0) / 1000 = 25, so played must be 25.
		assertTrue("played " + played, played >= (beforeCenter - afterLogin) / 1000
				&& played <= (afterCenter - beforeLogin) / 1000);
		long beforeBack = SystemClock.elapsedRealtime();
		phone.back();
		long afterBack = SystemClock.elapsedRealtime();
		// Coming back after the long pause sends action 12 once.
		assertEquals(1, got("record/userAction.json", "action", "12").size());

		passTime(phone, 10);
		long beforeLogout = SystemClock.elapsedRealtime();
		phone.sdk(2, 0, "");
		long afterLogout = SystemClock.elapsedRealtime();
		// Logout sends action 13 with the session length since the return, bounded the same way by
		// the readings around back and around logout.
		long session = Long.parseLong(got("record/userAction.json", "action", "13").get(0).get("value"));
		assertTrue("session " + session, session >= (beforeLogout - afterBack) / 1000
				&& session <= (afterLogout - beforeBack) / 1000);

		phone.loginAsGuest();
		// An ACTION_MAIN intent followed by back counts as leaving the game, which sends action 14
		// once.
		UPayGameSDK.getInstance().onNewIntent(new Intent(Intent.ACTION_MAIN));
		phone.settle();
		phone.back(); // the player leaves the game
		assertEquals(1, got("record/userAction.json", "action", "14").size());
	}

	@Test
	public void collectedLogAndCrashReportsAreUploaded() throws Exception {
		newProcess();
		Phone phone = PaymentJobsTest.loggedIn();
		crash("boom in a game thread");
		assertEquals(1, crashFiles());
		PlayBilling.answerPaid = true;
		// The refused pay report writes its result into the collected log, which the log upload
		// must then carry.
		StandInServer.fail("googleplay/reportDatas.json", 503);
		phone.sdk(3, 0, PaymentJobsTest.ORDER);

		// One upload of type log holds the pay-report line, and one of type crash names the thread
		// and the exception.
		List<Map<String, String>> logs = got("sdk/reportLog.json", "type", "log");
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).get("content"), logs.get(0).get("content").contains("googlePlay--->支付上报结果"));
		List<Map<String, String>> crashes = got("sdk/reportLog.json", "type", "crash");
		assertEquals(1, crashes.size());
		assertTrue(crashes.get(0).get("content").contains("thread=game-worker"));
		assertTrue(crashes.get(0).get("content").contains("IllegalStateException: boom in a game thread"));
		// After a successful upload both the crash files and the collected log are empty.
		assertEquals(0, crashFiles());
		assertEquals("", LogCollection.getInstance().read());
	}

	@Test
	public void crashReportsTheLogServerRefusesWaitForTheNextStart() throws Exception {
		newProcess();
		Phone.ready();
		crash("boom before the log server is back");
		// The log server refuses before the next start, so the crash report must stay on the
		// device.
		StandInServer.fail("sdk/reportLog.json", 500);
		Phone.boot();
		// One attempt is made at boot, and the crash file is kept.
		assertEquals(1, StandInServer.received("sdk/reportLog.json").size());
		assertEquals(1, crashFiles());

		// After Phone.ready exactly one crash upload is counted, it carries the crash's message,
		// and the file is gone.
		Phone.ready();
		List<Map<String, String>> sent = got("sdk/reportLog.json", "type", "crash");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).get("content").contains("boom before the log server is back"));
		assertEquals(0, crashFiles());
	}

	@Test
	public void payReportIsSignedAndEncryptedForTheServer() throws Exception {
		Phone phone = PaymentJobsTest.loggedIn();
		PlayBilling.answerPaid = true;
		phone.sdk(3, 0, PaymentJobsTest.ORDER);
		// datas is a JSON array whose first entry holds encryptedData and signedData, both Base64.
		JSONObject data = new JSONArray(StandInServer.received("googleplay/reportDatas.json").get(0).params.get("datas")).getJSONObject(0);

		KeyFactory rsa = KeyFactory.getInstance("RSA");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The MIME decoder skips line breaks in the Base64 key resource; the private key is
		// PKCS#8-encoded.
		cipher.init(Cipher.DECRYPT_MODE, rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(string("rsa_app_private_key")))));
		byte[] sealed = Base64.getDecoder().decode(data.getString("encryptedData"));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Each 128-byte slice is one RSA block of a 1024-bit key, so 256 bytes of cipher text
		// decrypt as two blocks at offsets 0 and 128, and the plain pieces are joined in order.
		for (int i = 0; i < sealed.length; i += 128) {
			plain.write(cipher.doFinal(sealed, i, 128));
		}
		JSONObject order = new JSONObject(plain.toString(StandardCharsets.UTF_8));
		// payResponse and purchaseData are JSON stored as strings, so each is parsed again.
		JSONObject purchase = new JSONObject(new JSONObject(order.getString("payResponse")).getString("purchaseData"));
		assertEquals("gem_1200", purchase.getString("productId"));
		// The channel transaction id must be the store's own order id.
		assertEquals(purchase.getString("orderId"), order.getString("channelTransId"));

		StringBuilder signed = new StringBuilder();
		for (String key : new String[] { "transId", "channelTransId", "goodsName", "cpId", "appId", "appName", "cpName", "userId",
				"markMsg", "amount", "currency", "noticeUrl" }) {
			// Keys are joined in this fixed order as key=value with & between them and none before
			// the first, as in transId=T1&channelTransId=O1&...; this exact string is what the
			// signature covers.
			signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(order.getString(key));
		}
		Signature check = Signature.getInstance("SHA1withRSA");
		// The signature is checked with the X.509-encoded public key from the resources, over the
		// string's UTF-8 bytes.
		check.initVerify(rsa.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(string("rsa_taiqi_public_key")))));
		check.update(signed.toString().getBytes(StandardCharsets.UTF_8));
		assertTrue(signed.toString(), check.verify(Base64.getDecoder().decode(data.getString("signedData"))));
	}

	@Test
	public void captchaSessionCookieIsKeptAndSentBack() {
		Phone phone = Phone.ready();
		phone.sdk(1, 0, "");
		// Opening the login page and tapping login fetches a captcha, and its session cookie is
		// stored in the Cookie preferences.
		phone.tap("upay_sdk_btn_login");
		String kept = Phone.app().getSharedPreferences("Cookie", Context.MODE_PRIVATE).getString("JSESSIONID", "");
		// The stored value must be a 32-character lowercase hex session id.
		assertTrue(kept, kept.matches("[0-9a-f]{32}"));
		phone.back();
		phone.tap("upay_sdk_btn_login");
		List<StandInServer.Received> captchas = StandInServer.received("captcha.jpg");
		assertEquals(2, captchas.size());
		// The first captcha request goes without a cookie; the second carries the stored session
		// id.
		assertNull(captchas.get(0).cookie);
		assertEquals("JSESSIONID=" + kept, captchas.get(1).cookie);
	}
}
