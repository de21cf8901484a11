package com.lorberix.dgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBind2Thrid;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.lorberix.sdk.bridge.LorbeRixSdkBridge;
import com.uq.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An example, not a test (`./start.sh example`): a game's calls of the UPayGameSDK that the game
 * app does not make, on the app booted against the stand-in server, after a guest login; it prints
 * what each call returns or each callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Set by run and read by shown, which needs the same phone.
	 */
	private Phone phone;

	@Test
	public void run() {
		phone = Phone.ready();
		phone.loginAsGuest();
		Activity game = phone.top();
		UPayGameSDK sdk = UPayGameSDK.getInstance();

		sdk.getGooglePrice(game, prices -> System.out.println("getGooglePrice [gem_1200, pack_33000] -> " + prices),
				new ArrayList<>(Arrays.asList("gem_1200", "pack_33000")));
		phone.settle();
		System.out.println("getDefaultCurrency -> " + sdk.getDefaultCurrency(game));
		System.out.println("getPubChannel -> " + sdk.getPubChannel(game));
		System.out.println("getPubChannelId -> " + sdk.getPubChannelId(game));
		System.out.println("getSwitchAccountEnable -> " + sdk.getSwitchAccountEnable(game));
		// The orientation is read back from the "Orientation" shared preferences to show that the
		// call stored it.
		sdk.setGameOrientation(game, "landscape");
		System.out.println("setGameOrientation landscape -> stored "
				+ game.getSharedPreferences("Orientation", Context.MODE_PRIVATE).getString("orientation", null));

		sdk.unlockGoogleAchievement(game, "ach_first_win");
		phone.settle();
		sdk.incremGoogleAchievement(game, "ach_collector", 3);
		phone.settle();
		sdk.showAchievements(game);
		System.out.println("showAchievements -> " + shown().getStringArrayListExtra("achievements"));
		sdk.submitScore(game, "lb_power", 4200L);
		phone.settle();
		sdk.showLeaderboard(game, "lb_power");
		Intent board = shown();
		System.out.println("showLeaderboard lb_power -> " + board.getStringExtra("leaderboardId") + " " + board.getLongExtra("score", 0));

		// Binds the guest account to a Google account; bound or failed, the callback prints the
		// info it gets.
		LoginRequest guestBind = new LoginRequest();
		guestBind.setThirdUserId("g-777");
		guestBind.setThirdAccessToken("gtoken777");
		guestBind.setThirdNickName("Gamer777");
		guestBind.setThirdServiceName("Google");
		sdk.visitorBind2Thrid(game, new UPayGameBind2Thrid() {
			public void onBind2ThridSuccess(Object info) {
				System.out.println("visitorBind2Thrid g-777 -> bound: " + info);
			}

			public void onBind2ThridFailed(Object info) {
				System.out.println("visitorBind2Thrid g-777 -> failed: " + info);
			}
		}, guestBind);
		phone.settle();

		LoginRequest bind = new LoginRequest();
		bind.setThirdUserId("g-100");
		bind.setThirdNickName("Gamer100");
		bind.setThirdServiceName("Google");
		// ChannelImpl tells the callbacks of both bindLogin and loginByGooglePlus of every login that follows
		sdk.bindLogin(game, printing("bindLogin g-100"), bind);
		phone.settle();
		sdk.loginByGooglePlus(game, printing("loginByGooglePlus"));
		phone.settle();

		// the game's scripts also call the bridge directly
		LorbeRixSdkBridge bridge = LorbeRixSdkBridge.getInstance();
		// Count of game messages before onCdn, so that only the ones it sends are printed.
		int heard = Phone.heard().size();
		bridge.onCdn();
		for (String message : Phone.heard().subList(heard, Phone.heard().size())) {
			System.out.println("onCdn -> game <- " + message);
		}
		bridge.openDownloadUrl("{\"downloadurl\":\"" + StandInServer.BASE + "download/update.apk\"}");
		Intent opened = shown();
		System.out.println("openDownloadUrl -> opened " + opened.getAction() + " " + opened.getDataString());
		// Text that is not JSON: the line prints whether any screen opened anyway.
		bridge.openDownloadUrl("not json");
		phone.settle();
		System.out.println("openDownloadUrl not json -> " + (phone.systemScreen() == null ? "nothing opened" : "opened " + phone.systemScreen()));
	}

	/** The system's screen (Google Play Games, the viewer) that the last call opened; the back key leaves it. */
	private Intent shown() {
		// Settles first so that a screen opened by a posted task is already shown.
		phone.settle();
		Intent screen = phone.systemScreen();
		// Back leaves the screen so the next call starts from the game again.
		phone.back();
		return screen;
	}

	/**
	 * A login callback that prints the user id or the failure under the call's name.
	 */
	private static UPayGameLogin printing(String call) {
		return new UPayGameLogin() {
			public void onLoginSuccess(LoginResult result) {
				System.out.println(call + " -> user id " + result.getUserId());
			}

			public void onLoginFailed() {
				System.out.println(call + " -> failed");
			}
		};
	}
}
