package com.lorberix.dgs;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.android.upay.util.UQUtils;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.android.vending.billing.PlayBilling;
import com.igaworks.IgawCommon;
import com.lorberix.sdk.bridge.LorbeRixSdkBridge;
import com.uq.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
	/**
	 * An order carrying every field; one test drops userName from it to check that an incomplete
	 * order is refused.
	 */
	private static final String ORDER = "{\"userId\":\"7\",\"userName\":\"u\",\"serverId\":\"1\",\"productId\":\"gem_100\","
			+ "\"id\":\"gp_gem_100\",\"productName\":\"100 gems\",\"money\":0.99}";

	@Test
	public void guestLoginReachesTheGameServerAndTheGame() throws Exception {
		Phone phone = Phone.ready();
		// Messages to the game before this mark belong to boot; heard() looks only after it.
		int mark = Phone.heard().size();
		phone.loginAsGuest();
		String onLogin = heard(mark, "OnLogin");
		assertNotNull(Phone.heard().toString(), onLogin);
		StandInServer.Received login = last("game/login");
		// The game server got the SDK login as JSON in the sdkx_token parameter.
		JSONObject sdkLogin = new JSONObject(login.params.get("sdkx_token"));
		// the game's user is the one the game server checked the SDK login of
		assertEquals(sdkLogin.getString("userId"), "1001" + json(onLogin).getString("userid"));
		assertFalse(json(onLogin).getString("access_token").isEmpty());
		String pushId = JPushInterface.getRegistrationID(Phone.app());
		assertFalse(pushId.isEmpty());
		// The push registration id goes to the game server as push_key, and the SDK user id
		// becomes the push alias.
		assertEquals(pushId, login.params.get("push_key"));
		List<String> push = logs("JPushInterface");
		assertTrue(push.toString(), push.contains("alias " + sdkLogin.getString("userId")));
		assertTrue(push.toString(), push.contains("local notifications cleared"));
	}

	@Test
	public void gameServerRefusalIsShownAndAFailedPostIsSilent() {
		Phone phone = Phone.ready();
		int mark = Phone.heard().size();
		// A token the game server refuses: the player sees a toast and the game hears no login.
		LorbeRixSdkBridge.getInstance().loginSuccess("{\"token\":\"forged\",\"channelId\":\"1001\",\"userId\":\"1001x\"}", "1001x");
		phone.settle();
		assertEquals("login check failed", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		// With no server the login post fails; no toast is added, and still no OnLogin reaches the
		// game.
		StandInServer.stop();
		try {
			LorbeRixSdkBridge.getInstance().loginSuccess("{\"token\":\"t\"}", "1001y");
			phone.settle();
		} finally {
			StandInServer.start();
		}
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(heard(mark, "OnLogin"));
	}

	/** Codes 8 and 9 are walked by the push, cafe and report tests; 6 (game start) has no effect. */
	@Test
	public void eachGameCodeReachesItsSdkCallOnTheMainThread() throws Exception {
		Phone phone = Phone.ready();
		int mark = Phone.heard().size();
		// Code 1 comes from another thread, as from the game engine; the SDK must post it to the
		// main thread, so no activity starts before the main looper runs.
		Thread unity = new Thread(() -> LorbeRixSdkBridge.getInstance().sdkSendHandleMessage(1, 0, ""));
		unity.start();
		unity.join();
		assertNull("nothing runs on the game's thread", shadowOf(Phone.app()).peekNextStartedActivity());
		phone.settle();
		assertEquals("LoginUQActivity", phone.top().getClass().getSimpleName());
		// Guest play and then button1 on the dialog that follows finish the login before the role
		// and payment codes.
		phone.tap("uq_btn_play_now");
		phone.tap("button1");
		phone.sdk(7, 0, role(3, 1));
		assertEquals("3", last("common/reportStatGameServer").params.get("serverId"));
		pay(phone);
		assertEquals("gem_100", last("common/genTransId").params.get("productId"));
		phone.sdk(2, 0, "");
		assertNotNull(heard(mark, "OnLogout"));
		// With 30 no exit dialog appears; after 27, tapping button2 leaves no dialog either.
		phone.sdk(5, 30, "");
		assertNull("only the back key asks to exit", phone.dialog());
		phone.sdk(5, 27, "");
		phone.tap("button2");
		assertNull(phone.dialog());
		// Code 4 and then button1 kill the app's own process.
		phone.sdk(4, 0, "");
		phone.tap("button1");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void roleReportsReachTheChannelAndTheUsdkServer() throws Exception {
		Phone phone = Phone.ready();
		phone.loginAsGuest();
		// Ad calls made before this report are skipped when looking for CreatePlayer.
		int ads = IgawCommon.calls().size();
		// Code 9 with 9 reports a created role: the zone goes to the USDK server, level and name
		// go to the stored channel data, and the ad SDK hears a first-time event.
		phone.sdk(9, 9, role(1, 1));
		assertEquals("1", last("common/reportStatGameServer").params.get("serverId"));
		assertEquals("1", channelData().getString("roleLevel"));
		assertEquals("Hero", channelData().getString("roleName"));
		assertTrue(IgawCommon.calls().subList(ads, IgawCommon.calls().size()).contains("firstTimeExperience CreatePlayer"));
		// Code 7 reports a role as well, updating server, level and zone name.
		phone.sdk(7, 0, role(2, 5));
		assertEquals("2", last("common/reportStatGameServer").params.get("serverId"));
		assertEquals("5", channelData().getString("roleLevel"));
		assertEquals("S2", channelData().getString("zoneName"));
		// Item 900101 reported with 100 under code 9 with 4 shows up as the balance sent with the
		// next payment.
		phone.sdk(9, 4, item(900101, 100));
		pay(phone);
		assertEquals("100", channelData().getString("balance"));
	}

	@Test
	public void diamondReportsSetTheBalanceReportedWithAPayment() throws Exception {
		Phone phone = Phone.ready();
		phone.loginAsGuest();
		phone.sdk(9, 9, role(1, 1));
		phone.sdk(9, 4, item(900101, -100));
		phone.sdk(9, 4, item(123, 5));
		phone.sdk(9, 6, "{\"itemId\":900101,\"number\":30,\"priceVirtualCurrency\":10}");
		phone.sdk(9, 6, item(900101, 30));
		pay(phone);
		assertEquals("70", channelData().getString("balance"));
		// Spending 150 when 70 is left reports 0, not -80: the balance does not go below zero.
		phone.sdk(9, 6, item(900101, 150));
		pay(phone);
		assertEquals("0", channelData().getString("balance"));
	}

	@Test
	public void anOrderMissingAFieldIsNotPaid() {
		Phone phone = Phone.ready();
		phone.loginAsGuest();
		// Without userName the order stays unpaid: no order id is asked for and the game screen
		// stays on top.
		phone.sdk(3, 0, ORDER.replace("\"userName\":\"u\",", ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(StandInServer.received("common/genTransId").isEmpty());
		assertEquals("GameActivity", phone.top().getClass().getSimpleName());
		// A full order afterwards still gets exactly one order id.
		pay(phone);
		assertEquals(1, StandInServer.received("common/genTransId").size());
	}

	@Test
	public void stepPointsAndErrorReportsReachTheLogServer() {
		Phone phone = Phone.ready();
		// Code 9 with 11 is a step point and with 12 an error report; both go to game/logdata in
		// that order.
		phone.sdk(9, 11, "{\"actId\":3,\"actState\":1}");
		phone.sdk(9, 12, "{\"errorType\":\"lua\",\"errorCode\":\"E7\",\"errorContent\":\"nil value\"}");
		List<StandInServer.Received> sent = StandInServer.received("game/logdata");
		assertEquals(sent.toString(), 2, sent.size());
		StandInServer.Received step = sent.get(0);
		assertEquals("api.Point!stepStart", step.params.get("action"));
		// Step and state come from the game, then the ids 1001 and 7 that the SDK adds.
		assertEquals(Arrays.asList("3", "1", "1001", "7", "1001"), Arrays.asList(step.params.get("step"),
				step.params.get("state"), step.params.get("gid"), step.params.get("sdkid"), step.params.get("channel")));
		assertEquals(10, step.params.get("sign").length());
		StandInServer.Received error = sent.get(1);
		assertEquals("api.Error!setError", error.params.get("action"));
		assertEquals(Arrays.asList("lua", "E7", "nil value"), Arrays.asList(error.params.get("type"),
				error.params.get("error_code"), error.params.get("content")));
	}

	@Test
	public void stepPointsPastOneHundredOrInState2AreNotSent() {
		Phone phone = Phone.ready();
		// Step 101 is past the limit and state 2 is skipped; step 100 is the last one sent, and
		// with no actState it reports state 0.
		phone.sdk(9, 11, "{\"actId\":101}");
		phone.sdk(9, 11, "{\"actId\":4,\"actState\":2}");
		phone.sdk(9, 11, "{\"actId\":100}");
		List<StandInServer.Received> sent = StandInServer.received("game/logdata");
		assertEquals(sent.toString(), 1, sent.size());
		assertEquals("100", sent.get(0).params.get("step"));
		assertEquals("0", sent.get(0).params.get("state"));
	}

	@Test
	public void cdnAndOtherParamsReachTheGame() throws Exception {
		Phone.ready();
		int mark = Phone.heard().size();
		// onCdn sends the game two messages: other params with the server list URL and channel,
		// and the CDN launch URL.
		LorbeRixSdkBridge.getInstance().onCdn();
		JSONObject other = json(heard(mark, "OnOtherParams"));
		assertEquals(StandInServer.BASE + "game/serverlist", other.getString("sdkServerUrl"));
		assertEquals("1001", other.getString("channel"));
		String cdn = heard(mark, "OnCDN");
		assertTrue(cdn, cdn.startsWith(StandInServer.BASE + "game/launch?mt=gameinfo&gid=1001&sdkid=7&cdn="));
		assertTrue(cdn, cdn.contains("&channel=1001&extra={"));
	}

	@Test
	public void downloadUrlOpensInTheSystemsViewer() {
		Phone phone = Phone.ready();
		// A JSON without the downloadurl key opens nothing.
		LorbeRixSdkBridge.getInstance().openDownloadUrl("{\"url\":\"x\"}");
		phone.settle();
		assertNull(phone.systemScreen());
		String url = StandInServer.BASE + "download/update.apk";
		LorbeRixSdkBridge.getInstance().openDownloadUrl("{\"downloadurl\":\"" + url + "\"}");
		phone.settle();
		assertEquals(Intent.ACTION_VIEW, phone.systemScreen().getAction());
		assertEquals(url, phone.systemScreen().getDataString());
	}

	@Test
	public void pushSwitchFromTheGameStopsAndResumesPushAndIsKept() {
		Phone phone = Phone.ready();
		// Code 8 with 6 carries the push switch; "0" stops push.
		phone.sdk(8, 6, "{\"pushSwitch\":\"0\"}");
		assertEquals("push stopped", pushState(0));
		assertFalse(UPayGameSDK.getInstance().checkIsRegisterJpush());
		// Back closes the game; mark skips the log lines of this first run so the next boot's
		// state is read on its own.
		phone.back();
		int mark = logs("JPushInterface").size();
		phone = Phone.ready();
		// The stopped state is kept across the new boot.
		assertEquals("push stopped", pushState(mark));
		phone.sdk(8, 6, "{\"pushSwitch\":\"1\"}");
		assertEquals("push resumed", pushState(mark));
		assertTrue(UPayGameSDK.getInstance().checkIsRegisterJpush());
	}

	@Test
	public void closingTheGameSetsTheComeBackReminder() {
		Phone phone = Phone.ready();
		// Closing the game schedules local notification 1 with the reminder text from the app's
		// string resources.
		phone.back();
		List<String> push = logs("JPushInterface");
		String reminder = push.get(push.size() - 1);
		String text = Phone.app().getString(Phone.app().getResources().getIdentifier("lorberix_push_reminder", "string",
				Phone.app().getPackageName()));
		assertTrue(reminder, reminder.startsWith("local notification 1 ") && reminder.contains(text));
	}

	@Test
	public void naverCafeOpensFromTheGame() {
		Phone phone = Phone.ready();
		// Code 8 with 1 opens the cafe home over the game screen.
		phone.sdk(8, 1, "");
		assertEquals(Arrays.asList("cafe 1001 home opened for uqwar-cafe-client over GameActivity"), cafeOpened());
	}

	@Test
	public void firstRoleReportAfterEachLoginOpensTheCafeOnce() {
		Phone phone = Phone.ready();
		phone.loginAsGuest();
		// Two role reports in one login open the cafe only once; a logout and a new login open it
		// again.
		phone.sdk(7, 0, role(1, 1));
		phone.sdk(7, 0, role(1, 2));
		assertEquals(1, cafeOpened().size());
		phone.sdk(2, 0, "");
		phone.loginAsGuest();
		phone.sdk(7, 0, role(1, 2));
		assertEquals(2, cafeOpened().size());
	}

	@Test
	public void adSdkHearsTheLifecycleAndOnlyPaidOrders() {
		// The mark is taken before boot, so the first call seen must be startApplication.
		int mark = IgawCommon.calls().size();
		Phone phone = Phone.ready();
		phone.loginAsGuest();
		pay(phone);
		// With the store answering unpaid, the ad SDK hears no buy.
		assertFalse(IgawCommon.calls().contains("buy gp_gem_100"));
		PlayBilling.answerPaid = true;
		try {
			pay(phone);
		} finally {
			PlayBilling.answerPaid = false;
		}
		List<String> calls = new ArrayList<>(IgawCommon.calls().subList(mark, IgawCommon.calls().size()));
		assertEquals(calls.toString(), "startApplication", calls.get(0));
		// The buy event names the order's id field, gp_gem_100, not its productId.
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList("startSession", "endSession", "buy gp_gem_100")));
	}

	/** The game asks to pay; the player then waits the 2 s in which the SDK takes no new payment. */
	private static void pay(Phone phone) {
		phone.sdk(3, 0, ORDER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Role JSON as the game sends it; the server number gives both serverId and the name S<n>, so
	 * role(2, 5) is zone S2 at level 5.
	 */
	private static String role(int server, int level) {
		return "{\"serverName\":\"S" + server + "\",\"serverId\":" + server + ",\"userId\":7,\"userName\":\"Hero\",\"userLevel\":" + level
				+ ",\"gangName\":\"g\"}";
	}

	private static String item(int id, int number) {
		return "{\"itemId\":" + id + ",\"number\":" + number + "}";
	}

	/** The role data the channel stored from the last submmitChannelData. */
	private static JSONObject channelData() throws Exception {
		// The SDK keeps the role data under the extra key of its stored login info.
		return json(UQUtils.getUserInfoForLogin("extra", Phone.app()));
	}

	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	/** The text of the first message to the game's method since mark, or null. */
	private static String heard(int mark, String method) {
		// Copied so that messages arriving during the walk do not change the list being read; the
		// text returned is what follows the first space after LorbeRixSdk.<method>.
		List<String> all = new ArrayList<>(Phone.heard());
		for (String m : all.subList(mark, all.size())) {
			if (m.startsWith("LorbeRixSdk." + method + " ")) return m.substring(m.indexOf(' ') + 1);
		}
		return null;
	}

	private static StandInServer.Received last(String pathEnd) {
		List<StandInServer.Received> l = StandInServer.received(pathEnd);
		// Fails the test with the path in the message when nothing reached it, rather than with an
		// index error.
		assertFalse("nothing to " + pathEnd, l.isEmpty());
		return l.get(l.size() - 1);
	}

	private static List<String> logs(String tag) {
		List<String> l = new ArrayList<>();
		// Only message text is kept; tests look for fixed lines such as "push stopped".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) l.add(item.msg);
		return l;
	}

	/** Whether push ran or was stopped last, after the first mark log lines of the push client. */
	private static String pushState(int mark) {
		String state = null;
		List<String> push = logs("JPushInterface");
		for (String m : push.subList(mark, push.size())) {
			// The last stop or resume line wins; the result is null when neither appears after
			// mark.
			if (m.equals("push stopped") || m.equals("push resumed")) state = m;
		}
		return state;
	}

	private static List<String> cafeOpened() {
		List<String> l = logs("Glink");
		// Glink logs more than cafe openings; only lines starting with "cafe " count.
		l.removeIf(m -> !m.startsWith("cafe "));
		return l;
	}
}
