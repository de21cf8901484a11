/*
 * Checks the plugin logins and game services: the Google and Naver buttons on the login page,
 * Google logout and revoke, achievements and leaderboards, and what happens when a connection or
 * the server fails. Each test starts from Phone.ready, drives taps and SDK calls, then checks the
 * requests StandInServer received, the lines the game heard after a mark taken beforehand, toasts,
 * and the activity in front. GoogleApiClient.failNextConnect is static, so tests that set it clear
 * it again in finally.
 */
package com.cybelio;

import android.app.Activity;
import android.content.Intent;

import com.android.upay.db.DbTool;
import com.android.upay.db.UserData;
import com.android.upay.interfaceUpay.UserPlugin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorberix.dgs.Phone;
import com.uq.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

	@Test
	public void googleSignsInFromTheLoginPageAndFromTheGame() throws Exception {
		Phone phone = Phone.ready();
		// The count of heard lines before the steps lets later checks look only at what this test
		// caused.
		int mark = Phone.heard().size();
		googleLogin(phone);
		assertTrue(phone.report().contains("started GooglePlusControlActivity"));
		StandInServer.Received third = last("oauth/loginWith3rdService.json");
		assertEquals("Google", third.params.get("thirdServiceName"));
		// The third-service login carries the Google account's name as nickname and a token that
		// isn't empty.
		assertEquals(GoogleApiClient.TEST_ACCOUNT, third.params.get("thirdNickName"));
		assertFalse(third.params.get("thirdAccessToken").isEmpty());
		assertTrue(Phone.heard().subList(mark, Phone.heard().size()).toString().contains("LorbeRixSdk.OnLogin "));
		// sdkx_token is JSON; its userId is the player id the game was given.
		String gameUser = new JSONObject(last("game/login").params.get("sdkx_token")).getString("userId");
		// A one-slot array lets the anonymous callback hand its result out, since it can only
		// capture effectively final locals.
		LoginResult[] result = new LoginResult[1];
		UPayGameSDK.getInstance().loginByGooglePlus(phone.top(), new UPayGameLogin() {
			@Override
			public void onLoginSuccess(LoginResult r) {
				result[0] = r;
			}

			@Override
			public void onLoginFailed() {
			}
		});
		phone.settle();
		// A second Google login, started by the game itself, must give the same user id and leave
		// the game in front.
		assertEquals("the same Google account is the same player", gameUser, result[0].getUserId());
		assertEquals("GameActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void googleLogoutAndRevokeReachTheGoogleAccount() {
		Phone phone = Phone.ready();
		googleLogin(phone);
		// Draining the report here means the next one shows only the logout.
		phone.report();
		phone.sdk(2, 0, "");
		String report = phone.report();
		// Logout reaches the game, and the Google control screen is started and finished right
		// after each other.
		assertTrue(report, report.contains("game <- LorbeRixSdk.OnLogout")
				&& report.contains("started GooglePlusControlActivity\nfinished GooglePlusControlActivity"));
		googleLogin(phone);
		// Logging in again stores the Google account in the local user table.
		assertFalse(savedAccounts().isEmpty());
		UserPlugin.getInstance().openUserCenter(phone.top());
		phone.settle();
		phone.link("Disconnect Google");
		// The user center's disconnect link shows the revoke-success toast and removes the stored
		// account rows.
		assertEquals(string("uq_txt_google_revoke_success"), ShadowToast.getTextOfLatestToast());
		assertTrue(savedAccounts().isEmpty());
	}

	@Test
	public void naverButtonSignsInThroughTheProfileAndTheServer() {
		Phone phone = Phone.ready();
		int mark = Phone.heard().size();
		phone.sdk(1, 0, "");
		phone.tap("uq_btn_third02");
		// The access token the profile request used must be the one passed on to the third-service
		// login.
		String token = last("nidlogin/nid/getUserProfile.xml").params.get("access_token");
		StandInServer.Received third = last("oauth/loginWith3rdService.json");
		assertEquals(Arrays.asList("Naver", StandInServer.NAVER_ENC_ID, StandInServer.NAVER_NICKNAME, token),
				Arrays.asList(third.params.get("thirdServiceName"), third.params.get("thirdUserId"),
						third.params.get("thirdNickName"), third.params.get("thirdAccessToken")));
		assertTrue(Phone.heard().subList(mark, Phone.heard().size()).toString().contains("LorbeRixSdk.OnLogin "));
		assertEquals("GameActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void achievementsUnlockedAndIncrementedAreShown() {
		Phone phone = Phone.ready();
		Activity game = phone.top();
		UPayGameSDK.getInstance().unlockGoogleAchievement(game, "ach_first_win");
		phone.settle();
		UPayGameSDK.getInstance().incremGoogleAchievement(game, "ach_collector", 3);
		phone.settle();
		UPayGameSDK.getInstance().showAchievements(game);
		phone.settle();
		// The extras list each achievement as name=state in the order of the calls.
		Intent screen = phone.systemScreen();
		assertEquals("standin.games.SHOW_ACHIEVEMENTS", screen.getAction());
		assertEquals(Arrays.asList("ach_first_win=unlocked", "ach_collector=3"), screen.getStringArrayListExtra("achievements"));
		// No dialog means no sign-in error came up.
		assertNull(phone.dialog());
	}

	@Test
	public void scoreSubmittedIsShownOnItsLeaderboard() {
		Phone phone = Phone.ready();
		UPayGameSDK.getInstance().submitScore(phone.top(), "lb_power", 4200L);
		phone.settle();
		UPayGameSDK.getInstance().showLeaderboard(phone.top(), "lb_power");
		phone.settle();
		Intent screen = phone.systemScreen();
		assertEquals("standin.games.SHOW_LEADERBOARD", screen.getAction());
		assertEquals("lb_power", screen.getStringExtra("leaderboardId"));
		// getLongExtra falls back to 0, so a missing score fails the check.
		assertEquals(4200L, screen.getLongExtra("score", 0));
	}

	@Test
	public void achievementSignInIsOfferedAgainAfterAFailedOne() {
		Phone phone = Phone.ready();
		phone.loginPage();
		phone.back(); // the game has stopped behind the login page, and its Games client with it
		try {
			for (int i = 0; i < 2; i++) {
				// Set on each pass, so both passes meet a failing connect; the second pass checks
				// that the error and its dialog come up again after the first was dismissed.
				GoogleApiClient.failNextConnect = new ConnectionResult(4, null);
				UPayGameSDK.getInstance().unlockGoogleAchievement(phone.top(), "ach_first_win");
				phone.settle();
				assertTrue(phone.report().contains("Google Play services error 4"));
				phone.tap("button1");
				assertNull(phone.dialog());
			}
		} finally {
			// Cleared in finally so later tests connect normally even if an assertion fails.
			GoogleApiClient.failNextConnect = null;
		}
	}

	@Test
	public void naverProfileFailureOrServerRefusalShowsTheServerErrorAndNoLogin() {
		Phone phone = Phone.ready();
		int mark = Phone.heard().size();
		phone.sdk(1, 0, "");
		// With the server stopped the Naver login cannot reach it; it is started again in finally
		// so later steps and tests can use it.
		StandInServer.stop();
		try {
			phone.tap("uq_btn_third02");
		} finally {
			StandInServer.start();
		}
		assertEquals(string("uq_txt_server_error_tip"), ShadowToast.getTextOfLatestToast());
		// Exactly one toast so far: the failure is shown once.
		assertEquals(1, ShadowToast.shownToastCount());
		// With another client id the profile request still goes out, but the login ends in the
		// same error toast.
		StandInServer.setClient("another-client", "another-secret");
		phone.sdk(1, 0, "");
		phone.tap("uq_btn_third02");
		assertFalse(StandInServer.received("nidlogin/nid/getUserProfile.xml").isEmpty());
		assertEquals(string("uq_txt_server_error_tip"), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		// A refusal on the profile path with status 200 also ends in a toast, the third, and at no
		// point did the game hear a login.
		StandInServer.fail("nidlogin/nid/getUserProfile.xml", 200);
		phone.sdk(1, 0, "");
		phone.tap("uq_btn_third02");
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(Phone.heard().subList(mark, Phone.heard().size()).toString().contains("OnLogin"));
	}

	@Test
	public void googleConnectionFailureShowsTheServerErrorAndTheLoginPageStays() {
		Phone phone = Phone.ready();
		int mark = Phone.heard().size();
		phone.sdk(1, 0, "");
		GoogleApiClient.failNextConnect = new ConnectionResult(7, null);
		try {
			phone.tap("uq_btn_third01");
		} finally {
			GoogleApiClient.failNextConnect = null;
		}
		assertEquals(string("uq_txt_server_error_tip"), ShadowToast.getTextOfLatestToast());
		assertEquals("LoginUQActivity", phone.top().getClass().getSimpleName());
		// The connection failure stops before any third-service request, and the login page stays
		// in front.
		assertTrue(StandInServer.received("oauth/loginWith3rdService.json").isEmpty());
		assertFalse(Phone.heard().subList(mark, Phone.heard().size()).toString().contains("OnLogin"));
		// With failNextConnect cleared, a second tap on the same button logs in.
		phone.tap("uq_btn_third01");
		assertTrue(Phone.heard().subList(mark, Phone.heard().size()).toString().contains("OnLogin"));
	}

	/** The game asks for a login and the player takes the Google button. */
	private static void googleLogin(Phone phone) {
		phone.loginPage();
		phone.tap("uq_btn_third01");
	}

	private static List<?> savedAccounts() {
		// Rows of the local user table whose username is the Google test account.
		return DbTool.queryUserInfor(Phone.app(), UserData.COL_USERNAME + "=?", new String[] { GoogleApiClient.TEST_ACCOUNT });
	}

	private static String string(String name) {
		return Phone.app().getString(Phone.app().getResources().getIdentifier(name, "string", Phone.app().getPackageName()));
	}

	private static StandInServer.Received last(String pathEnd) {
		List<StandInServer.Received> l = StandInServer.received(pathEnd);
		// Fails with the path named when nothing reached it, instead of an index error.
		assertFalse("nothing to " + pathEnd, l.isEmpty());
		return l.get(l.size() - 1);
	}
}
