/*
 * Robolectric tests of the error and refusal branches behind the account flows, reusing
 * AccountJobsTest's static helpers and its shared mark. The tests stop StandInServer, make it
 * answer with errors or for another client, lock accounts and choose update types. They then check
 * the toasts, the front activity, what reached the server and what the game's login callback was
 * told. login() opens the SDK login with a noting callback, so an empty list means the game has
 * not been answered yet.
 */
package com.android.upay;

import android.view.View;

import com.android.upay.db.UserData;
import com.android.upay.util.UQUtils;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBind2Thrid;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.lorberix.dgs.Phone;
import com.uq.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.android.upay.AccountJobsTest.account;
import static com.android.upay.AccountJobsTest.bootWithUpdate;
import static com.android.upay.AccountJobsTest.heard;
import static com.android.upay.AccountJobsTest.noting;
import static com.android.upay.AccountJobsTest.remember;
import static com.android.upay.AccountJobsTest.rows;
import static com.android.upay.AccountJobsTest.start;
import static com.android.upay.AccountJobsTest.text;
import static com.android.upay.AccountJobsTest.toast;
import static com.android.upay.AccountJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules and error paths the account jobs rest on: server error codes, cancels, input checks, lock and update branches. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * Simple class name of the top activity, compared against screen names.
	 */
	static String front(Phone phone) {
		return phone.top().getClass().getSimpleName();
	}

	/** The game's login through UPayGameSDK with a callback that notes the answers. */
	static List<String> login(Phone phone) {
		List<String> answers = new ArrayList<>();
		// settle() lets the login page open before the caller taps on it.
		UPayGameSDK.getInstance().login(phone.top(), noting(answers));
		phone.settle();
		return answers;
	}

	@Test
	public void loginPageKeepsTimeoutsAndServerErrorsAndAnswersCancelAndRefusedClient() {
		Phone phone = start();
		List<String> answers = login(phone);
		// With the server stopped, play now shows a timeout toast and stays on the login page. The
		// callback hears nothing until back, which answers failed once. The finally block restarts
		// the server so later steps and tests still have one.
		StandInServer.stop();
		try {
			phone.tap("uq_btn_play_now");
		} finally {
			StandInServer.start();
		}
		assertEquals(text("upay_sdk_txt_timeout"), toast());
		assertEquals("LoginUQActivity", front(phone));
		assertTrue(answers.isEmpty());
		phone.back();
		assertEquals("GameActivity", front(phone));
		assertEquals("[failed]", answers.toString());

		answers = login(phone);
		// The server now expects another client pair, so play now ends at once with failed, no
		// kept row and no OnLogin.
		StandInServer.setClient("another-client", "another-secret");
		phone.tap("uq_btn_play_now");
		assertEquals("GameActivity", front(phone));
		assertEquals("[failed]", answers.toString());
		assertTrue(rows().isEmpty());
		assertFalse(heard(), heard().contains("OnLogin"));

		// A third-party login while the server is down ends on the server-error toast. waitFor is
		// needed because that path is asynchronous.
		login(phone);
		StandInServer.stop();
		try {
			phone.tap("uq_btn_third02");
			waitFor(phone, () -> text("uq_txt_server_error_tip").equals(toast()));
		} finally {
			StandInServer.start();
		}
		assertEquals(text("uq_txt_server_error_tip"), toast());
	}

	@Test
	public void accountLoginShowsServerErrorsAndTimeout() throws Exception {
		Phone phone = start();
		account("player11", "secret123");
		List<String> answers = login(phone);
		phone.tap("upay_sdk_btn_login");
		phone.type("et_acount", "player11");
		phone.type("et_login_psw", "wrongpass1");
		phone.type("et_verfication_code", "1234");
		phone.tap("uq_btn_login");
		// The server's error messages appear verbatim as toasts, and the account page stays open
		// for another try.
		assertEquals("wrong password", toast());
		assertEquals("LoginAuthActivity", front(phone));
		phone.type("et_acount", "nobody11");
		phone.tap("uq_btn_login");
		assertEquals("user does not exist", toast());
		phone.back();
		assertEquals("LoginUQActivity", front(phone));
		assertTrue(answers.isEmpty());

		phone.tap("upay_sdk_btn_login");
		phone.type("et_acount", "player11");
		phone.type("et_login_psw", "secret123");
		phone.type("et_verfication_code", "1234");
		// A stopped server during the account login shows a different timeout text from the
		// play-now one, and the callback still gets nothing.
		StandInServer.stop();
		try {
			phone.tap("uq_btn_login");
		} finally {
			StandInServer.start();
		}
		assertEquals(text("upay_sdk_note_net_time_out"), toast());
		assertEquals("LoginAuthActivity", front(phone));
		assertTrue(answers.isEmpty());
	}

	@Test
	public void staleCachedTokenFallsBackToThePlainLoginPage() {
		Phone phone = start();
		// A kept account whose token the server does not accept.
		remember("olduser1", "999", "stale-token", "FORMAL");
		List<String> answers = login(phone);
		// Backing out of the cached layout shows the plain layout uq_layout_login2.
		phone.back();
		assertEquals(View.VISIBLE, phone.find("uq_layout_login2").getVisibility());
		assertEquals("LoginUQActivity", front(phone));
		phone.back();
		answers = login(phone);
		// The kept token is sent and refused with the server's message. The page then swaps to the
		// plain layout without answering the game.
		phone.tap("upay_sdk_btn_login_cache");
		assertEquals("stale-token", StandInServer.received("oauth/loginWithToken.json").get(0).params.get("accessToken"));
		assertEquals("invalid accessToken", toast());
		assertEquals(View.VISIBLE, phone.find("uq_layout_login2").getVisibility());
		assertEquals(View.GONE, phone.find("uq_layout_login1").getVisibility());
		assertTrue(answers.isEmpty());
	}

	@Test
	public void registerChecksTheInputBeforeSendingAndShowsServerRefusals() throws Exception {
		Phone phone = start();
		List<String> answers = login(phone);
		phone.tap("upay_sdk_btn_register");
		phone.tap("uq_accept_agree");
		// Confirming with only one of the two required terms ticked shows the terms toast and
		// stays put; once both are ticked, confirming opens the form.
		phone.tap("uq_sdk_agree_confirm");
		assertEquals(text("upay_sdk_note_service_terms"), toast());
		assertEquals("RegisterAgreeActivity", front(phone));
		phone.tap("uq_accept_agree1");
		phone.tap("uq_sdk_agree_confirm");
		assertEquals("RegisterAuthActivity", front(phone));
		// Each row is name, password, repeated password, email and the string resource of the
		// expected toast. For example, ab breaks the name rule and secret123 against secret124
		// fails the repeat check.
		String[][] cases = {
				{ "ab", "secret123", "secret123", "a@mail.com", "uq_txt_invalid_username" },
				{ "newbie02", "secret123", "secret124", "a@mail.com", "upay_sdk_txt_registe_note" },
				{ "newbie02", "short", "short", "a@mail.com", "uq_txt_invalid_password" },
				{ "newbie02", "secret123", "secret123", "a@mail", "uq_txt_invalid_email" } };
		for (String[] c : cases) {
			phone.type("et_user_name_register", c[0]);
			phone.type("et_user_psw_register", c[1]);
			phone.type("et_user_psw_register_again", c[2]);
			phone.type("uq_edit_user_email", c[3]);
			phone.tap("bt_create_your_acount");
			assertEquals(c[4], text(c[4]), toast());
		}
		// None of the four cases reached the server, so the checks run before anything is sent.
		assertTrue(StandInServer.received("oauth/registForOAuth.json").isEmpty());
		// A name already registered gets the server's refusal toast. The password fields still
		// hold the last case's valid values, so only the name and email change.
		account("taken001", "secret123");
		phone.type("et_user_name_register", "taken001");
		phone.type("uq_edit_user_email", "other@mail.com");
		phone.tap("bt_create_your_acount");
		assertEquals("username already taken", toast());
		assertEquals("RegisterAuthActivity", front(phone));
		phone.back();
		assertEquals("LoginUQActivity", front(phone));
		assertTrue(answers.isEmpty());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void inputPatternsFollowTheConstants() {
		// Usernames of letters and digits pass from 6 to 16 characters: abc12 has 5 and the longer
		// name has 17. An underscore or null fails.
		assertTrue(UQUtils.checkUsernamePattern("abc123") && UQUtils.checkUsernamePattern("abcdefgh12345678"));
		assertFalse(UQUtils.checkUsernamePattern("abc12") || UQUtils.checkUsernamePattern("abcdefgh123456789")
				|| UQUtils.checkUsernamePattern("abc_123") || UQUtils.checkUsernamePattern(null));
		// Passwords pass from 8 to 12 characters: abcd123 has 7 and abcdef1234567 has 13. A space
		// fails.
		assertTrue(UQUtils.checkPasswordPattern("abcd1234") && UQUtils.checkPasswordPattern("abcdef123456"));
		assertFalse(UQUtils.checkPasswordPattern("abcd123") || UQUtils.checkPasswordPattern("abcdef1234567")
				|| UQUtils.checkPasswordPattern("abcd 1234"));
		// An email needs a dotted domain and a single @, and must contain no space.
		assertTrue(UQUtils.checkEmailPattern("a.b@mail.co.kr") && UQUtils.checkEmailPattern("name_1@mail.com"));
		assertFalse(UQUtils.checkEmailPattern("a@mail") || UQUtils.checkEmailPattern("a@@mail.com")
				|| UQUtils.checkEmailPattern("x a@mail.com"));
	}

	@Test
	public void declinedRestoreLeadsBackToTheRestoreQuestion() throws Exception {
		Phone phone = start();
		String userId = account("player12", "secret123").getString("userId");
		StandInServer.lockAccount(userId);
		AccountJobsTest.accountLogin(phone, "player12", "secret123");
		// Declining, then declining the refusal, returns to the restore question, and so does
		// accepting and then declining the confirmation. No rollback is sent and the game hears
		// nothing.
		phone.tap("bt_restore_account_no");
		assertNotNull(phone.find("bt_restore_account_refuse_yes"));
		phone.tap("bt_restore_account_refuse_no");
		phone.tap("bt_restore_account_yes");
		assertNotNull(phone.find("bt_restore_account_confirm_yes"));
		phone.tap("bt_restore_account_confirm_no");
		assertNotNull(phone.find("bt_restore_account_yes"));
		assertTrue(StandInServer.received("user/rollback.json").isEmpty());
		assertFalse(heard(), heard().contains("OnLogin"));
	}

	@Test
	public void failedOptionalDownloadLetsTheGameGoOn() {
		// The update URL points to a package the server does not have. The failed download shows
		// the fail toast and closes the dialog, and the game carries on without OnExit.
		Phone phone = bootWithUpdate(StandInServer.UPDATE_OPTIONAL, StandInServer.BASE + "download/missing.apk");
		phone.tap("button1");
		waitFor(phone, () -> text("uq__txt_load_fail").equals(toast()));
		assertEquals(text("uq__txt_load_fail"), toast());
		assertNull(phone.dialog());
		assertFalse(heard(), heard().contains("OnExit"));
	}

	@Test
	public void forcedUpdateThroughTheBrowserEndsTheGame() {
		// Update type 2_1 opens a VIEW intent on the server's package URL instead of downloading
		// it, and the game then hears OnExit.
		Phone phone = bootWithUpdate("2_1", null);
		phone.tap("button1");
		assertTrue(phone.report().contains("opened android.intent.action.VIEW " + StandInServer.BASE + "download/update.apk"));
		assertTrue(heard(), heard().contains("OnExit"));
		assertTrue(StandInServer.received("download/update.apk").isEmpty());
	}

	@Test
	public void bindRequestsAnswerFailuresOnTheirCallbacks() throws Exception {
		// bindLogin with third-party ids goes through the third-party endpoint and answers with
		// the channel id plus the new kept user id.
		Phone phone = start();
		account("player13", "secret123");
		List<String> answers = new ArrayList<>();
		LoginRequest third = new LoginRequest();
		third.setThirdUserId("g-100");
		third.setThirdServiceName("Google");
		third.setThirdNickName("Gamer100");
		UPayGameSDK.getInstance().bindLogin(phone.top(), noting(answers), third);
		waitFor(phone, () -> !answers.isEmpty());
		assertEquals("g-100", StandInServer.received("oauth/loginWith3rdService.json").get(0).params.get("thirdUserId"));
		assertEquals(UPayGameSDK.getInstance().getPubChannelId(phone.top()) + rows().get(0).get(UserData.COL_USERID), answers.get(0));
		assertEquals("Google", rows().get(0).get(UserData.COL_THIRD_LOGIN));

		LoginRequest wrong = new LoginRequest();
		wrong.setUsername("player13");
		wrong.setPassword("wrongpass1");
		// A wrong password through bindLogin adds failed as the second answer on the same list.
		UPayGameSDK.getInstance().bindLogin(phone.top(), noting(answers), wrong);
		waitFor(phone, () -> answers.size() > 1);
		assertEquals("failed", answers.get(1));

		// A guest logs in through play now, and binding it to the third-party id used above is
		// refused with info saying it is already bound. The guest row stays VISITOR.
		phone.sdk(1, 0, "");
		phone.back();
		phone.tap("uq_btn_play_now");
		phone.tap("button1");
		List<String> bound = new ArrayList<>();
		UPayGameSDK.getInstance().visitorBind2Thrid(phone.top(), new UPayGameBind2Thrid() {
			public void onBind2ThridSuccess(Object info) {
				bound.add("ok " + info);
			}

			public void onBind2ThridFailed(Object info) {
				bound.add("failed " + info);
			}
		}, third);
		waitFor(phone, () -> !bound.isEmpty());
		assertTrue(bound.get(0), bound.get(0).startsWith("failed ") && bound.get(0).contains("already bound"));
		assertEquals("VISITOR", rows().get(0).get(UserData.COL_UERRTYPE));
	}
}
