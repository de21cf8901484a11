/*
 * Drives the channel layer the way the game does, through the UPayGameSDK singleton and phone.sdk
 * calls, and checks permissions, init, login, logout, exit, pay, role data, the user center,
 * settings and crash keeping. The callbacks each test hands to the SDK write into the heard list,
 * and the helpers read what StandInServer received, what the game heard after a mark, logs by tag,
 * and the phone's screen report. The SDK, UPayGameGloableParams and the server are static and
 * shared across tests, so tests that need a first start reset the server and boot the phone
 * themselves.
 */
package com.dalritra.sdk.upay_inland.base;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.permission.PermissionFloatViewActivity;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.CpInfo;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.lorberix.dgs.Phone;
import com.uq.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the channel layer (UPayGameSDK -> UPayGame -> ChannelImpl) as the game drives them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
	/**
	 * Role JSON for phone.sdk(9, 9, ...); its serverId 3 is what the role-data test expects the
	 * server report to carry.
	 */
	static final String ROLE = "{\"serverName\":\"S3\",\"serverId\":3,\"userId\":77,\"userLevel\":2,\"gangName\":\"g\"}";
	static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";
	static final UPayGameSDK SDK = UPayGameSDK.getInstance();

	/** What the callbacks handed to the SDK heard. */
	final List<String> heard = new ArrayList<>();
	/**
	 * JUnit builds a new instance for each test, so heard and these callbacks start fresh every
	 * time.
	 */
	final UPayGameLogin login = new UPayGameLogin() {
		public void onLoginSuccess(LoginResult r) {
			heard.add("login " + r.getUserId());
		}

		public void onLoginFailed() {
			heard.add("loginFailed");
		}
	};
	/**
	 * Declared after heard, so the list already exists when the pay callback is made.
	 */
	final UPayGamePay pay = payHeardIn(heard);

	/** A game's pay callback that writes what it hears into the list. */
	static UPayGamePay payHeardIn(final List<String> heard) {
		return new UPayGamePay() {
			public void onPaySuccess(String transId) {
				heard.add("paid " + transId);
			}

			public void onPayFail() {
				heard.add("payFail");
			}

			public void onPayCancel() {
				heard.add("payCancel");
			}
		};
	}

	/** The SDK's 2 s guard against a second pay tap runs out before the next test. */
	@After
	public void payGuardRunsOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/* ---------------- shared steps ---------------- */

	static Phone loggedIn() {
		Phone phone = Phone.ready();
		// Unlike PaymentJobsTest.loggedIn, this leaves the report and the logs as the login left
		// them.
		phone.loginAsGuest();
		return phone;
	}

	/** Params of the last request whose path ends so. */
	static Map<String, String> last(String pathEnd) {
		List<StandInServer.Received> got = StandInServer.received(pathEnd);
		assertFalse("nothing sent to " + pathEnd, got.isEmpty());
		// Asserts first, so an empty list fails with the path named.
		return got.get(got.size() - 1).params;
	}

	static List<String> sent(String pathEnd, String param) {
		// One entry per request, in the order the server got them; a request without the param
		// gives null.
		return StandInServer.received(pathEnd).stream().map(r -> r.params.get(param)).collect(Collectors.toList());
	}

	/** The SDK user id of the last login (the account lock check carries it). */
	static String sdkUserId() {
		// Reads the last isLock request, so it fails when no login has been made.
		return last("user/isLock.json").get("userId");
	}

	static List<String> gameSince(int mark) {
		List<String> all = Phone.heard();
		// A copy, so later additions to the heard list leave the result as it was.
		return new ArrayList<>(all.subList(mark, all.size()));
	}

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** The last line of the phone's report: what is in front. */
	static String front(Phone phone) {
		String report = phone.report();
		// lastIndexOf gives -1 when the report is a single line, and adding 1 then takes the whole
		// report.
		return report.substring(report.lastIndexOf('\n') + 1);
	}

	/** How many screens of the system's the steps since the last report opened. */
	static long opened(Phone phone) {
		// Counting reads the report, which drains it, so a second call counts only later screens.
		return phone.report().lines().filter(l -> l.startsWith("opened ")).count();
	}

	/** Write settings as a fresh install has them: off (Robolectric's default is on). */
	static void writeSettingsOff() {
		// MODE_ERRORED for this uid and package makes the app see write settings as not granted.
		shadowOf((AppOpsManager) Phone.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Phone.app().getPackageName(), AppOpsManager.MODE_ERRORED);
	}

	static ChannelBean zone(String id) {
		ChannelBean bean = new ChannelBean();
		bean.setZoneId(id);
		// zone("5"), for example, gives zone id 5 named S5.
		bean.setZoneName("S" + id);
		return bean;
	}

	static UserOrder order(double amount) {
		UserOrder order = new UserOrder();
		order.setProductId("gem_1200");
		order.setGoodsName("Gems");
		order.setUserId("77");
		order.setCurrency("KRW");
		// Only the amount varies between orders; product, name, user and currency are fixed.
		order.setAmount(amount);
		return order;
	}

	/* ---------------- init ---------------- */

	@Test
	public void initAsksForThePermissionsThenInitialisesTheChannel() {
		// Starts the server and clears what it received, then boots instead of using Phone.ready,
		// so the permission steps of a first start can be seen.
		StandInServer.start();
		StandInServer.reset();
		writeSettingsOff();
		Phone phone = Phone.boot();
		// The overlay screen comes first, then write settings, which writeSettingsOff turned off.
		assertTrue(front(phone).endsWith("PermissionCheckActivity + system screen " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
		phone.allow();
		assertTrue(front(phone).endsWith("PermissionCheckActivity + system screen " + Settings.ACTION_MANAGE_WRITE_SETTINGS));
		phone.allow();
		assertEquals(Arrays.asList(PHONE_STATE, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS"),
				Arrays.asList(phone.permissionRequest().requestedPermissions));
		// Init waits for the runtime permissions: nothing reaches init.json before the last allow.
		assertTrue(StandInServer.received("sdk/init.json").isEmpty());
		phone.allow();
		String report = phone.report();
		assertTrue(report, report.contains("finished PermissionCheckActivity") && report.endsWith("front: GameActivity"));
		// One device report and one init follow once the permission activity has finished and the
		// game is in front.
		assertEquals(1, StandInServer.received("usdk/common/reportUserInfo").size());
		assertEquals(1, StandInServer.received("upay/sdk/init.json").size());
		// the game's UPayGameInit heard success: it turns push on as the player left it
		assertTrue(logs("dgs-taiqi").toString(), logs("dgs-taiqi").contains("pushSwitch state true"));
	}

	@Test
	public void initFailureEndsTheGame() {
		StandInServer.start();
		StandInServer.reset();
		// The server's update answer leads to the forced-update dialog tapped below.
		StandInServer.setUpdate("2_1");
		Phone phone = Phone.boot();
		phone.allow();
		phone.allow();
		int mark = Phone.heard().size();
		phone.tap("button1"); // the forced update's only button: the browser gets the package
		// The game hears only the exit, and the process is killed.
		assertEquals(Arrays.asList("LorbeRixSdk.OnExit {}"), gameSince(mark));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/* ---------------- login ---------------- */

	@Test
	public void loginGivesTheGameTheChannelsUserAndReportsThePreLogin() throws Exception {
		Phone phone = Phone.ready();
		int mark = Phone.heard().size();
		phone.loginAsGuest();
		assertTrue(gameSince(mark).toString(), gameSince(mark).stream().anyMatch(m -> m.startsWith("LorbeRixSdk.OnLogin ")));
		JSONObject sdkLogin = new JSONObject(last("game/login").get("sdkx_token"));
		// The game's userId is the channel id put before the SDK user id: SDK user 42 becomes
		// 100142.
		assertEquals("1001" + sdkUserId(), sdkLogin.getString("userId"));
		assertEquals("1001", sdkLogin.getString("channelId"));
		assertEquals("UQ", sdkLogin.getString("channelAction"));
		// The token handed to the game is the access token of the login action.
		assertEquals(last("record/userAction.json").get("accessToken"), sdkLogin.getString("token"));
		// A preLogin stat event is also sent.
		assertTrue(sent("common/reportStatEvent", "event").contains("preLogin"));
	}


	/** The route UPayGame.login/loginByGooglePlus take when isUSDKPermissionCheck is "false" (the app ships "true"). */
	@Test
	public void permissionFloatViewRouteAsksThenContinuesTheChosenLogin() {
		Phone phone = Phone.ready();
		// Overlays, write settings and phone state are all turned off, so each step of the route
		// has something to ask.
		ShadowSettings.setCanDrawOverlays(false);
		writeSettingsOff();
		shadowOf(Phone.app()).denyPermissions(PHONE_STATE);
		// The global login callback is this test's, so the login the route continues ends up in
		// heard.
		UPayGameGloableParams.login = login;
		UPayGameGloableParams.loginActivity = phone.top();
		// With flags 456 the activity takes the permission route; with 123, further down,
		// LoginUQActivity ends up in front instead.
		phone.top().startActivity(new Intent(phone.top(), PermissionFloatViewActivity.class).setFlags(456));
		phone.settle();
		assertTrue(front(phone).endsWith("PermissionFloatViewActivity + dialog AlertDialog"));
		phone.tap("button1"); // the notice: don't show again
		// One system screen opened after the notice: the overlay setting.
		assertEquals(1, opened(phone));
		assertTrue(front(phone).endsWith("system screen " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
		phone.allow();
		phone.deny();
		assertEquals(2, opened(phone)); // write settings, then once more after the refusal
		phone.allow();
		// Only phone state is asked, the one runtime permission denied above.
		assertEquals(Arrays.asList(PHONE_STATE), Arrays.asList(phone.permissionRequest().requestedPermissions));
		phone.allow();
		assertTrue(phone.report().contains("started GooglePlusControlActivity"));
		// The chosen login goes on to the Google control screen, and the callback hears only
		// success, with the 1001-prefixed id.
		assertEquals(Arrays.asList("login 1001" + sdkUserId()), heard);

		phone.top().startActivity(new Intent(phone.top(), PermissionFloatViewActivity.class).setFlags(123));
		phone.settle();
		assertEquals("front: LoginUQActivity", front(phone));
	}

	@Test
	public void logoutTellsTheGameAndEndsTheSession() {
		Phone phone = loggedIn();
		int mark = Phone.heard().size();
		phone.sdk(2, 0, "");
		assertEquals(Arrays.asList("LorbeRixSdk.OnLogout {}"), gameSince(mark));
		// Action 13 ends the session.
		assertTrue(sent("record/userAction.json", "action").contains("13"));
	}

	@Test
	public void exitAsksThePlayerFirst() {
		Phone phone = Phone.ready();
		phone.sdk(4, 0, "");
		// Exit shows a dialog over the game; button2 closes it without killing the process.
		assertEquals("front: GameActivity + dialog AlertDialog", front(phone));
		phone.tap("button2");
		assertEquals("front: GameActivity", front(phone));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		phone.sdk(5, 27, ""); // the back key
		phone.tap("button1");
		// On the back key's dialog, button1 kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/* ---------------- pay and role data ---------------- */

	@Test
	public void payAsksTheUsdkServerForAnOrderAndTheStoresCancelReachesTheCallback() {
		Phone phone = loggedIn();
		// The zone submitted before pay gives the order's serverId.
		SDK.submmitChannelData(zone("5"));
		SDK.pay(phone.top(), order(6.006), pay);
		phone.settle();
		// The store's unpaid answer reaches the game's callback as payCancel, and nothing else is
		// heard.
		assertEquals(Arrays.asList("payCancel"), heard);
		Map<String, String> asked = last("usdk/common/genTransId");
		// The amount is sent with two decimals: 6.006 becomes 6.01.
		assertEquals("6.01", asked.get("amount"));
		assertEquals("5", asked.get("serverId"));
		assertEquals("1001", asked.get("channelId"));
		// The notice URL is built on the server's base.
		assertEquals(StandInServer.BASE + "game/paynotify", asked.get("noticeUrl"));
		String report = phone.report();
		assertTrue(report, report.contains("started GooglePlayActivity") && report.endsWith("front: GameActivity"));
	}

	@Test
	public void roleDataReportsTheLastLoginsTokenAndUserToTheUsdkServer() throws Exception {
		Phone phone = loggedIn();
		JSONObject sdkLogin = new JSONObject(last("game/login").get("sdkx_token"));
		phone.sdk(9, 9, ROLE); // role created: submmitChannelData(bean, 0)
		Map<String, String> server = last("common/reportStatGameServer");
		// serverId 3 comes from ROLE; uid and token must be those of the last login's sdkx_token.
		assertEquals("3", server.get("serverId"));
		assertEquals(sdkLogin.getString("userId"), server.get("uid"));
		assertEquals(sdkLogin.getString("token"), server.get("token"));
		assertEquals("UQ", server.get("practiceMode"));
		assertEquals("1001", server.get("appId"));
		assertEquals("1002", server.get("cpId"));
		Map<String, String> event = last("common/reportStatEvent");
		// A serverId stat event carries the same value.
		assertEquals("serverId", event.get("event"));
		assertEquals("3", event.get("value"));

		SDK.submmitChannelData(zone("4"));
		phone.settle();
		// A later zone submit reports the new server with the same login token.
		assertEquals("4", last("common/reportStatGameServer").get("serverId"));
		assertEquals(sdkLogin.getString("token"), last("common/reportStatGameServer").get("token"));
	}

	/* ---------------- user center, actions, binding ---------------- */

	@Test
	public void userCenterSwitchReachesTheGameThroughItsAction() {
		Phone phone = loggedIn();
		int mark = Phone.heard().size();
		SDK.openUserCenter(phone.top());
		phone.settle();
		// The user center is a page in RecoverPwActivity whose url ends in the loading path.
		assertEquals("front: RecoverPwActivity", front(phone));
		assertTrue(phone.top().getIntent().getStringExtra("url").endsWith("center/user/loading.json"));
		phone.link("Switch account");
		assertEquals("front: LoginUQActivity", front(phone));
		phone.back(); // from the accounts kept to the other ways in
		phone.tap("uq_btn_play_now");
		// Playing as guest from there ends with a confirm, and so far the game hears only the
		// logout of the old account.
		phone.tap("button1");
		assertEquals(Arrays.asList("LorbeRixSdk.OnLogout {}"), gameSince(mark));
		// the game logs in again: the SDK hands it the login just made, without a login screen
		phone.sdk(1, 0, "");
		// No screen is started: the login comes straight from the one just made.
		assertFalse(phone.report().contains("started"));
		assertTrue(gameSince(mark).toString(), gameSince(mark).stream().anyMatch(m -> m.startsWith("LorbeRixSdk.OnLogin ")));
	}



	/* ---------------- lifecycle, push, settings, crash ---------------- */



	@Test
	public void settingsRulesAndSmallCalls() {
		Phone phone = Phone.ready();
		Activity game = phone.top();
		// Switch account is on, the channel is UQ with id 1001, and the default currency is 1.
		assertTrue(SDK.getSwitchAccountEnable(game));
		assertEquals("UQ", SDK.getPubChannel(game));
		assertEquals("1001", SDK.getPubChannelId(game));
		assertEquals(1, SDK.getDefaultCurrency(game));
		assertTrue(UPayGameSDK.isDebug); // logDebugMode=true

		SDK.setGameOrientation(game, "portrait");
		// A non-Context argument is ignored, so the stored orientation stays portrait.
		SDK.setGameOrientation("not a context", "landscape");
		assertEquals("portrait", game.getSharedPreferences("Orientation", Context.MODE_PRIVATE).getString("orientation", null));
		// the CpInfo overload records the game's orientation and reports the device again
		game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		SDK.initActivity(game, new UPayGameInit() {
			public void onInitSuccess() {
			}

			public void onInitFailed() {
			}
		}, new CpInfo());
		phone.settle();
		assertEquals("landscape", game.getSharedPreferences("Orientation", Context.MODE_PRIVATE).getString("orientation", null));
		// A second device report follows the one from the start.
		assertEquals(2, StandInServer.received("usdk/common/reportUserInfo").size());
	}

	@Test
	public void crashIsKeptOnTheDeviceAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// A recording handler replaces the default and is put back in finally; Phone.ready then
		// installs the SDK's handler on top, which must keep the crash and pass it on to this one.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			Phone.ready();
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("boom in the game");
			}, "game-worker");
			worker.start();
			worker.join();
			assertEquals(1, handedOn.size());
			assertEquals("boom in the game", handedOn.get(0).getMessage());
			// The crash is written to a single file under files/crash, holding the thread name and
			// the exception line.
			File[] kept = new File(Phone.app().getFilesDir(), "crash").listFiles();
			assertNotNull(kept);
			assertEquals(1, kept.length);
			String text = new String(Files.readAllBytes(kept[0].toPath()), "UTF-8");
			assertTrue(text, text.contains("thread=game-worker") && text.contains("IllegalStateException: boom in the game"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
