/*
 * Robolectric tests that drive the SDK's account flows end to end. Each test sends game messages
 * through Phone.sdk, taps and types on the SDK's screens, and checks the requests StandInServer
 * received. start() and bootWithUpdate() record in the static mark how many messages the game had
 * heard, so heard() and loggedIn() only look at messages from the current test onward. account()
 * creates accounts on the server over HTTP, remember() seeds accounts kept on the device, and
 * rows() reads them back. waitFor() pumps the phone until an asynchronous result shows up or
 * twenty seconds pass. The helpers are static and package-visible, and AccountRulesTest imports
 * them, so changing one changes both test classes.
 */
package com.android.upay;

import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.upay.db.DbTool;
import com.android.upay.db.UserData;
import com.android.upay.util.UQUtils;
import com.android.upay.widget.FloatView;
import com.android.upay.widget.FloatViewWidget;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBind2Thrid;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.lorberix.dgs.GameActivity;
import com.lorberix.dgs.Phone;
import com.uq.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of the SDK (issue 4), each through the game's messages, the screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Index into Phone.heard() where the current test's messages begin. start() and
	 * bootWithUpdate() set it, and every static helper that reads heard() depends on it.
	 */
	private static int mark;

	/**
	 * Marks the end of the messages heard so far, so that messages left by earlier tests on the
	 * shared Phone cannot satisfy this test's checks.
	 */
	static Phone start() {
		Phone phone = Phone.ready();
		mark = Phone.heard().size();
		return phone;
	}

	/** What the game heard since start(). */
	static String heard() {
		// Joins only the messages after mark, one per line. With mark 3 and five messages heard,
		// subList(3, 5) returns messages 3 and 4.
		return String.join("\n", Phone.heard().subList(mark, Phone.heard().size()));
	}

	/**
	 * Both substrings are searched in the whole joined text since start(): the OnLogin name and
	 * the exact JSON field "userid":"<id>".
	 */
	static boolean loggedIn(String userId) {
		return heard().contains("OnLogin") && heard().contains("\"userid\":\"" + userId + "\"");
	}

	/**
	 * Loops on settle() until the condition holds or 20000 ms have passed, and returns either way
	 * without failing. Callers therefore follow it with their own assertion.
	 */
	static void waitFor(Phone phone, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			phone.settle();
		}
	}

	static String text(String name) {
		// Looks up an app string resource by name, so assertions compare against the same text the
		// screens and toasts use.
		return Phone.app().getString(Phone.app().getResources().getIdentifier(name, "string", Phone.app().getPackageName()));
	}

	static String toast() {
		// Only the newest toast is seen, so each check has to come right after the action that
		// shows it.
		return ShadowToast.getTextOfLatestToast();
	}

	/** An account made on the server beforehand: its login answer (accessToken, userId). */
	static JSONObject account(String name, String password) throws Exception {
		// Creates the account directly on the registration endpoint, without going through the SDK
		// screens, using a fixed region and client pair. The email is derived from the name, which
		// the password-recovery test relies on.
		HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "upay/oauth/registForOAuth.json").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("username=" + name + "&password=" + password + "&email=" + name + "@mail.com"
				+ "&region=KR&clientId=c&clientSecret=s").getBytes(StandardCharsets.UTF_8));
		// Fails the test unless the server answers 200. The body is then parsed as the login
		// answer, which holds accessToken and userId.
		assertEquals(200, c.getResponseCode());
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** An account that logged in on this phone before: a row of the kept accounts. */
	static void remember(String name, String userId, String token, String userType) {
		// One row in the SDK's kept-account table, as if that account had logged in on this phone
		// before. The database is closed right after the insert, so the SDK reads the row itself.
		ContentValues v = new ContentValues();
		v.put(UserData.COL_USERNAME, name);
		v.put(UserData.COL_USERID, userId);
		v.put(UserData.COL_TOKEN, token);
		v.put(UserData.COL_UERRTYPE, userType);
		UserData db = new UserData(Phone.app());
		db.insert(v);
		db.close();
	}

	static List<HashMap<String, String>> rows() {
		// All kept-account rows, unfiltered. The tests treat index 0 as the most recent account:
		// after the second third-party login, for example, row 0 carries the second service's
		// mark.
		return DbTool.queryUserInfor(Phone.app(), null, null);
	}

	/** The game's login message, then the account screen with name and password. */
	static void accountLogin(Phone phone, String name, String password) {
		// Message 1 with argument 0 opens the SDK login. The taps go from its start page to the
		// account page and fill it in. The captcha 1234 is the value accountLoginFromTheLoginPage
		// asserts the server received.
		phone.sdk(1, 0, "");
		phone.tap("upay_sdk_btn_login");
		phone.type("et_acount", name);
		phone.type("et_login_psw", password);
		phone.type("et_verfication_code", "1234");
		phone.tap("uq_btn_login");
	}

	/** A login callback of the game's that notes its answers: the user id, or "failed". */
	static UPayGameLogin noting(List<String> answers) {
		// Each callback appends one entry, so the list's size counts the answers and its order
		// keeps their order.
		return new UPayGameLogin() {
			public void onLoginSuccess(LoginResult result) {
				answers.add(result.getUserId());
			}

			public void onLoginFailed() {
				answers.add("failed");
			}
		};
	}

	static String title(Phone phone) {
		// Title of the SDK's navigation bar on the front screen, used to tell the user center and
		// recovery pages apart.
		return ((TextView) phone.find("uq_navigation_title")).getText().toString();
	}

	@Test
	public void playNowLogsInTheGuestOfThisDevice() {
		Phone phone = start();
		phone.sdk(1, 0, "");
		phone.tap("uq_btn_play_now");
		// Play now first asks in a dialog, and nothing reaches the game until its positive button,
		// button1, is tapped. The device id then goes out and the kept row is marked VISITOR.
		assertEquals(text("uq_txt_play_now_title"), shadowOf((android.app.AlertDialog) phone.dialog()).getTitle());
		assertFalse(heard(), heard().contains("OnLogin"));
		phone.tap("button1");
		StandInServer.Received sent = StandInServer.received("oauth/loginWithDeviceId.json").get(0);
		assertEquals(UQUtils.getDeviceInfor("deviceId", Phone.app(), ""), sent.params.get("deviceId"));
		HashMap<String, String> row = rows().get(0);
		assertEquals("VISITOR", row.get(UserData.COL_UERRTYPE));
		assertTrue(heard(), loggedIn(row.get(UserData.COL_USERID)));
		// After a successful login the SDK screens close and the game activity is on top again.
		assertEquals("GameActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void accountLoginFromTheLoginPage() throws Exception {
		Phone phone = start();
		String userId = account("player01", "secret123").getString("userId");
		accountLogin(phone, "player01", "secret123");
		// The server received exactly the typed name, password and captcha. The kept row is marked
		// FORMAL, unlike the VISITOR row that play now creates.
		StandInServer.Received sent = StandInServer.received("oauth/loginForOAuth.json").get(0);
		assertEquals("player01", sent.params.get("username"));
		assertEquals("secret123", sent.params.get("password"));
		assertEquals("1234", sent.params.get("captcha"));
		assertEquals("player01", rows().get(0).get(UserData.COL_USERNAME));
		assertEquals("FORMAL", rows().get(0).get(UserData.COL_UERRTYPE));
		assertTrue(heard(), loggedIn(userId));
		assertEquals("GameActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void cachedAccountLogsInWithItsToken() throws Exception {
		Phone phone = start();
		JSONObject acc = account("player02", "secret123");
		// With a kept account, the SDK opens on the cached layout uq_layout_login1 showing that
		// name. Its button sends the kept token to loginWithToken instead of a password.
		remember("player02", acc.getString("userId"), acc.getString("accessToken"), "FORMAL");
		phone.sdk(1, 0, "");
		assertEquals(View.VISIBLE, phone.find("uq_layout_login1").getVisibility());
		assertEquals("player02", ((TextView) phone.find("uq_txt_username")).getText().toString());
		phone.tap("upay_sdk_btn_login_cache");
		assertEquals(acc.getString("accessToken"), StandInServer.received("oauth/loginWithToken.json").get(0).params.get("accessToken"));
		assertTrue(heard(), loggedIn(acc.getString("userId")));
	}

	@Test
	public void cachedListKeepsThirtyAndDeletesOneFromThePopup() {
		Phone phone = start();
		// Thirty-five rows go in, but once the SDK opens the table holds 30 and the newest,
		// user35, is preselected.
		for (int i = 1; i <= 35; i++) {
			remember("user" + i, "" + i, "t" + i, "FORMAL");
		}
		phone.sdk(1, 0, "");
		assertEquals(30, rows().size());
		assertEquals("user35", ((TextView) phone.find("uq_txt_username")).getText().toString());
		phone.tap("uq_layout_username");
		ListView list = (ListView) phone.find("uq_lst_name");
		assertEquals(30, list.getCount());
		// The delete icon of the first list row removes user35 from both the list and the table,
		// taking 30 down to 29. The shown name moves to the next newest, user34.
		phone.tap("uq_lst_item_img");
		assertEquals(29, list.getCount());
		assertEquals(29, rows().size());
		assertFalse(rows().stream().anyMatch(r -> "user35".equals(r.get(UserData.COL_USERNAME))));
		assertEquals("user34", ((TextView) phone.find("uq_txt_username")).getText().toString());
		// Choosing row 2 closes the popup and selects user32, since the list now runs user34,
		// user33, user32 from index 0.
		phone.row("uq_lst_name", 2);
		assertNull(phone.popup());
		assertEquals("user32", ((TextView) phone.find("uq_txt_username")).getText().toString());
	}

	@Test
	public void thirdPartyButtonsLogInWithNaverAndGoogle() {
		Phone phone = start();
		phone.sdk(1, 0, "");
		// The second third-party button logs in asynchronously, hence waitFor. The test then
		// checks the service name that was sent and that the service's nickname became the kept
		// user name.
		phone.tap("uq_btn_third02");
		waitFor(phone, () -> heard().contains("OnLogin"));
		assertEquals("Naver", StandInServer.received("oauth/loginWith3rdService.json").get(0).params.get("thirdServiceName"));
		assertEquals(StandInServer.NAVER_NICKNAME, rows().get(0).get(UserData.COL_USERNAME));
		assertTrue(heard(), loggedIn(rows().get(0).get(UserData.COL_USERID)));
		// Sends the game's message 2, then reopens the login page with loginPage() so the first
		// third-party button can be tried.
		phone.sdk(2, 0, "");
		phone.loginPage();
		phone.tap("uq_btn_third01");
		// Waits for both the second request and a second kept row. Row 0 is then the new account,
		// with its service recorded in COL_THIRD_LOGIN.
		waitFor(phone, () -> StandInServer.received("oauth/loginWith3rdService.json").size() > 1 && rows().size() > 1);
		assertEquals("Google", StandInServer.received("oauth/loginWith3rdService.json").get(1).params.get("thirdServiceName"));
		assertEquals("Google", rows().get(0).get(UserData.COL_THIRD_LOGIN));
		assertTrue(heard(), loggedIn(rows().get(0).get(UserData.COL_USERID)));
	}

	@Test
	public void registerStoresAndLogsInTheNewAccount() {
		Phone phone = start();
		phone.sdk(1, 0, "");
		// Registering first passes the agreement page: the two required terms plus the night push
		// option. The confirm stores that option as isRegisterNight in the IsShowJpush
		// preferences.
		phone.tap("upay_sdk_btn_register");
		phone.tap("uq_accept_agree");
		phone.tap("uq_accept_agree1");
		phone.tap("uq_accept_JpushNight");
		phone.tap("uq_sdk_agree_confirm");
		assertTrue(Phone.app().getSharedPreferences("IsShowJpush", 0).getBoolean("isRegisterNight", false));
		// Opening the terms page and agreeing there returns to the register form with its
		// read-terms checkbox ticked.
		phone.tap("ll_terms_service");
		assertEquals("TermsServiceActivity", phone.top().getClass().getSimpleName());
		phone.tap("uq_btn_agress");
		assertTrue(((CheckBox) phone.find("cb_register_read_terms_service")).isChecked());
		phone.type("et_user_name_register", "newbie01");
		phone.type("et_user_psw_register", "secret123");
		phone.type("et_user_psw_register_again", "secret123");
		phone.type("uq_edit_user_email", "newbie@mail.com");
		phone.tap("bt_create_your_acount");
		// The form goes to the registration endpoint, and the new account is kept and logged in
		// with no further step.
		StandInServer.Received sent = StandInServer.received("oauth/registForOAuth.json").get(0);
		assertEquals("newbie01", sent.params.get("username"));
		assertEquals("newbie@mail.com", sent.params.get("email"));
		assertEquals("newbie01", rows().get(0).get(UserData.COL_USERNAME));
		assertTrue(heard(), loggedIn(rows().get(0).get(UserData.COL_USERID)));
		assertEquals("GameActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void lockedAccountIsRestoredBeforeTheGameHearsTheLogin() throws Exception {
		Phone phone = start();
		String userId = account("player03", "secret123").getString("userId");
		// A locked account stops at the restore screen, whose remaining-time text holds the
		// asserted day count. The game hears nothing until the restore is confirmed twice and the
		// rollback request carries the user id. Afterwards no dialog is left open.
		StandInServer.lockAccount(userId);
		accountLogin(phone, "player03", "secret123");
		assertTrue(((TextView) phone.find("tv_restoretime")).getText().toString().contains("6 일"));
		assertFalse(heard(), heard().contains("OnLogin"));
		phone.tap("bt_restore_account_yes");
		phone.tap("bt_restore_account_confirm_yes");
		assertEquals(userId, StandInServer.received("user/rollback.json").get(0).params.get("userId"));
		assertTrue(heard(), loggedIn(userId));
		assertNull(phone.dialog());
	}

	@Test
	public void failedRestoreAnswersTheGamesLoginCallback() throws Exception {
		Phone phone = start();
		String userId = account("player06", "secret123").getString("userId");
		StandInServer.lockAccount(userId);
		// The rollback answers 503, so the restore fails, and the game's own callback receives a
		// single failed answer.
		StandInServer.fail("user/rollback.json", 503);
		List<String> answers = new ArrayList<>();
		LoginRequest request = new LoginRequest();
		request.setUsername("player06");
		request.setPassword("secret123");
		// bindLogin logs in with the request's name and password without the login page, answering
		// on the callback passed in. Here it stops at the restore screen, which the taps below go
		// through.
		UPayGameSDK.getInstance().bindLogin(phone.top(), noting(answers), request);
		phone.settle();
		phone.tap("bt_restore_account_yes");
		phone.tap("bt_restore_account_confirm_yes");
		assertEquals(Arrays.asList("failed"), answers);
	}

	@Test
	public void userCenterShowsTheSessionAndSwitchesAccount() throws Exception {
		Phone phone = start();
		// loginAsGuest ends with a game login whose sdkx_token parameter is JSON. The token field
		// of that JSON must match the accessToken the user center sends.
		phone.loginAsGuest();
		String token = new JSONObject(StandInServer.received("game/login").get(0).params.get("sdkx_token")).getString("token");
		UPayGameSDK.getInstance().openUserCenter(phone.top());
		phone.settle();
		assertEquals(text("uq_txt_user_center"), title(phone));
		StandInServer.Received sent = StandInServer.received("center/user/loading.json").get(0);
		assertEquals(token, sent.params.get("accessToken"));
		assertEquals(rows().get(0).get(UserData.COL_USERID), sent.params.get("userId"));
		assertEquals(rows().get(0).get(UserData.COL_USERNAME), sent.params.get("username"));
		// The user center page shows the same name and id that it sent to the server.
		assertTrue(phone.report(), phone.report().contains("Account: " + sent.params.get("username") + " (" + sent.params.get("userId") + ")"));
		// Switch account opens LoginUQActivity. The test then goes back to the other ways of
		// logging in and logs in with play now again, after which the last message the game heard
		// must be OnLogout {}.
		phone.link("Switch account");
		assertEquals("LoginUQActivity", phone.top().getClass().getSimpleName());
		phone.back(); // from the accounts kept to the other ways in
		phone.tap("uq_btn_play_now");
		phone.tap("button1");
		assertTrue(heard(), heard().endsWith("OnLogout {}"));
	}

	@Test
	public void passwordResetOnTheRecoveryPageThenLoginWithTheNewOne() throws Exception {
		Phone phone = start();
		String userId = account("player05", "secret123").getString("userId");
		phone.sdk(1, 0, "");
		phone.tap("upay_sdk_btn_login");
		phone.tap("uq_ll_forget_pass_word");
		assertEquals("RecoverPwActivity", phone.top().getClass().getSimpleName());
		assertEquals(text("uq_txt_recover_pw_title"), title(phone));
		// The fields name the account, the email account() registered for it and the new password.
		// The Continue link then submits the form.
		phone.submit(Map.of("username", "player05", "email", "player05@mail.com", "password", "newpass99"));
		phone.link("Continue");
		// the page's updatePassword link: the app keeps the new session
		assertEquals(userId, UQUtils.getUserInfoForLogin("userId", Phone.app()));
		// Going back returns to the account page, where only the new password is tried and it logs
		// in.
		phone.back();
		assertEquals("LoginAuthActivity", phone.top().getClass().getSimpleName());
		phone.type("et_acount", "player05");
		phone.type("et_login_psw", "newpass99");
		phone.type("et_verfication_code", "1234");
		phone.tap("uq_btn_login");
		assertTrue(heard(), loggedIn(userId));
	}

	@Test
	public void floatViewIsShownWhileLoggedInAndOpensItsPages() {
		Phone phone = start();
		// No float view exists before a login; the guest login adds one.
		assertNull(Phone.floatView());
		phone.loginAsGuest();
		FloatView fv = Phone.floatView();
		assertNotNull(fv);
		// Child 1 is clicked first, then the view's buttons are reached by their tags.
		fv.getChildAt(1).performClick();
		fv.findViewWithTag("uq_btn_customer_right").performClick();
		phone.settle();
		// The customer button opens a VIEW intent on the URL kept in the manifest meta-data
		// uq_url_cs.
		assertTrue(phone.report().contains("opened android.intent.action.VIEW " + UQUtils.getMeta(Phone.app(), "uq_url_cs")));
		phone.back();
		fv.findViewWithTag("uq_btn_person_right").performClick();
		phone.settle();
		assertEquals(text("uq_txt_user_center"), title(phone));
		// The person button opens the user center, which sends its loading request exactly once.
		assertEquals(1, StandInServer.received("center/user/loading.json").size());
		phone.back();
		// Messages 2 and then 1, followed by two presses of back, leave the game on top with no
		// float view.
		phone.sdk(2, 0, "");
		phone.sdk(1, 0, "");
		phone.back();
		phone.back();
		assertEquals("GameActivity", phone.top().getClass().getSimpleName());
		assertNull(Phone.floatView());
	}

	@Test
	public void floatViewFollowsADragAndLeavesWhenTheGamePausesWithTheFlagOff() {
		Phone phone = start();
		FloatViewWidget.getInstance(Phone.app());
		FloatViewWidget.isShowFolat = false; // the manifest's flag off: the login still shows the view
		phone.loginAsGuest();
		FloatView fv = Phone.floatView();
		int y = fv.getWmParams().y;
		// A press at (150, 400) followed by a move to (300, 185) drags the view, so its window y
		// changes.
		fv.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 400, 0));
		fv.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 185, 0));
		assertNotEquals(y, fv.getWmParams().y);
		fv.findViewWithTag("uq_btn_person_right").performClick();
		phone.settle();
		// With the flag off, the person button brings up the recovery page and the float view is
		// gone.
		assertEquals("RecoverPwActivity", phone.top().getClass().getSimpleName());
		assertNull(Phone.floatView());
	}

	/** Boots on a server whose sdk/init.json asks for that update. */
	static Phone bootWithUpdate(String type, String url) {
		// Starts and clears the server, then sets the update that init will answer with, all
		// before the phone boots.
		StandInServer.start();
		StandInServer.reset();
		StandInServer.setUpdate(type, url);
		Phone phone = Phone.boot();
		// Grants every permission request and steps past any reported system screen, so the test
		// begins at the update dialog. mark is then set as start() does.
		while (phone.permissionRequest() != null || phone.report().contains("system screen")) {
			phone.allow();
		}
		mark = Phone.heard().size();
		return phone;
	}

	@Test
	public void optionalUpdateCanBeDeclined() {
		Phone phone = bootWithUpdate(StandInServer.UPDATE_OPTIONAL, null);
		assertEquals(text("uq_txt_title_option_update"), shadowOf((android.app.AlertDialog) phone.dialog()).getTitle());
		// button2 is the negative button. Declining downloads nothing, and the game then logs in
		// normally without OnExit.
		phone.tap("button2");
		assertNull(phone.dialog());
		assertTrue(StandInServer.received("download/update.apk").isEmpty());
		phone.loginAsGuest();
		assertTrue(heard(), heard().contains("OnLogin") && !heard().contains("OnExit"));
	}

	@Test
	public void updateInALaterGameScreenShowsItsDownloadOnIt() {
		Phone phone = bootWithUpdate(StandInServer.UPDATE_OPTIONAL, null);
		// Accepting starts the download, which ends on a system screen. The game is then
		// relaunched, and the test checks that the second download dialog belongs to a live
		// activity.
		phone.tap("button1");
		waitFor(phone, () -> phone.systemScreen() != null);
		phone.back();
		// the game is closed and opened again while its process lives on
		phone.top().finish();
		Phone.app().startActivity(new Intent(Phone.app(), GameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		phone.settle();
		phone.tap("button1");
		waitFor(phone, () -> phone.systemScreen() != null);
		assertFalse(ShadowDialog.getLatestDialog().getOwnerActivity().isDestroyed());
	}

	@Test
	public void initAnsweredWithAnErrorStatusStillEnds() {
		StandInServer.start();
		StandInServer.reset();
		// init answers 503. The test checks that booting still completes and that a push switch of
		// 0 leaves push unregistered.
		StandInServer.fail("sdk/init.json", 503);
		Phone phone = Phone.boot().allowStart();
		// the game's push choice reaches the SDK only once init has ended
		phone.sdk(8, 6, "{\"pushSwitch\":\"0\"}");
		assertFalse(UPayGameSDK.getInstance().checkIsRegisterJpush());
	}

	@Test
	public void forcedUpdateDownloadsThePackageAndEndsTheGame() {
		Phone phone = bootWithUpdate(StandInServer.UPDATE_FORCED, null);
		assertEquals(text("uq_txt_title_force_update"), shadowOf((android.app.AlertDialog) phone.dialog()).getTitle());
		// A forced update hides the negative button, and back does not close the dialog.
		assertEquals(View.GONE, phone.find("button2").getVisibility());
		phone.back();
		assertNotNull(phone.dialog());
		phone.tap("button1");
		// After accepting, the package is downloaded once, a success toast and a VIEW system
		// screen appear, and the game hears OnExit.
		waitFor(phone, () -> heard().contains("OnExit"));
		assertEquals(1, StandInServer.received("download/update.apk").size());
		assertEquals(text("uq__txt_load_success"), toast());
		assertTrue(phone.report().contains("system screen android.intent.action.VIEW"));
		assertTrue(heard(), heard().contains("OnExit"));
	}

	@Test
	public void bindLoginAnswersOnTheGamesLoginCallback() throws Exception {
		Phone phone = start();
		String userId = account("player04", "secret123").getString("userId");
		List<String> answers = new ArrayList<>();
		LoginRequest request = new LoginRequest();
		request.setUsername("player04");
		request.setPassword("secret123");
		// The success answer is the public channel id followed directly by the server user id; a
		// channel id of 7 and a user id of 12 would give 712.
		UPayGameSDK.getInstance().bindLogin(phone.top(), noting(answers), request);
		waitFor(phone, () -> !answers.isEmpty());
		assertEquals("player04", StandInServer.received("oauth/loginForOAuth.json").get(0).params.get("username"));
		assertEquals(UPayGameSDK.getInstance().getPubChannelId(phone.top()) + userId, answers.get(0));
		assertEquals("player04", rows().get(0).get(UserData.COL_USERNAME));
	}

	@Test
	public void visitorBind2ThridBindsTheLoggedInGuest() throws Exception {
		Phone phone = start();
		phone.loginAsGuest();
		String guestId = rows().get(0).get(UserData.COL_USERID);
		String guestToken = rows().get(0).get(UserData.COL_TOKEN);
		List<String> answers = new ArrayList<>();
		LoginRequest request = new LoginRequest();
		request.setThirdUserId("g-777");
		request.setThirdAccessToken("gtoken");
		request.setThirdNickName("Gamer");
		// The logged-in guest's kept id and token are sent together with the third-party ids. The
		// success info is JSON text whose userId is still the guest's, and row 0 gains a
		// third-party service mark.
		UPayGameSDK.getInstance().visitorBind2Thrid(phone.top(), new UPayGameBind2Thrid() {
			public void onBind2ThridSuccess(Object info) {
				answers.add("ok " + info);
			}

			public void onBind2ThridFailed(Object info) {
				answers.add("failed " + info);
			}
		}, request);
		waitFor(phone, () -> !answers.isEmpty());
		StandInServer.Received sent = StandInServer.received("oauth/loginWith3rdService.json").get(0);
		assertEquals(guestId, sent.params.get("userId"));
		assertEquals(guestToken, sent.params.get("accessToken"));
		assertEquals("g-777", sent.params.get("thirdUserId"));
		assertTrue(answers.get(0), answers.get(0).startsWith("ok ") && new JSONObject(answers.get(0).substring(3)).getString("userId").equals(guestId));
		assertEquals("Google", rows().get(0).get(UserData.COL_THIRD_LOGIN));
	}
}
