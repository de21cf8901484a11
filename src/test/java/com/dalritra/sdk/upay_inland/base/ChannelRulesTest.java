package com.dalritra.sdk.upay_inland.base;

import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.android.vending.billing.PlayBilling;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.lorberix.dgs.Phone;
import com.sun.net.httpserver.HttpServer;
import com.uq.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalritra.sdk.upay_inland.base.ChannelJobsTest.SDK;
import static com.dalritra.sdk.upay_inland.base.ChannelJobsTest.front;
import static com.dalritra.sdk.upay_inland.base.ChannelJobsTest.last;
import static com.dalritra.sdk.upay_inland.base.ChannelJobsTest.loggedIn;
import static com.dalritra.sdk.upay_inland.base.ChannelJobsTest.opened;
import static com.dalritra.sdk.upay_inland.base.ChannelJobsTest.order;
import static com.dalritra.sdk.upay_inland.base.ChannelJobsTest.sent;
import static com.dalritra.sdk.upay_inland.base.ChannelJobsTest.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths of the channel layer: permission refusals, order id failures, the pay guard, zone reports. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {
	/**
	 * Every pay callback of the test lands here as text such as "payFail" or "paid <transId>";
	 * tests compare it and clear it.
	 */
	final List<String> heard = new ArrayList<>();
	final UPayGamePay pay = ChannelJobsTest.payHeardIn(heard);

	/**
	 * Runs after every test: the store goes back to unpaid, and idling the main looper 3 s
	 * outlasts the 2 s in which the SDK takes no new payment.
	 */
	@After
	public void storeUnpaidAndPayGuardOver() {
		PlayBilling.answerPaid = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The USDK server answers every request with this status and body; status 0: no server at all. */
	static void usdkAnswers(int status, String body, Runnable meanwhile) throws Exception {
		StandInServer.stop();
		HttpServer fake = null;
		if (status != 0) {
			fake = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.PORT), 0);
			// One handler on the root context serves every path, so genTransId and every other
			// request get the same status and body.
			fake.createContext("/", ex -> {
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(status, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			fake.start();
		}
		try {
			meanwhile.run();
		} finally {
			if (fake != null) fake.stop(0);
			StandInServer.start();
		}
	}

	@Test
	public void permissionScreensAskAgainUntilAllowedAndQuitEndsTheGame() {
		StandInServer.start();
		StandInServer.reset();
		// With write settings off, boot walks the overlay screen, then the write settings screen,
		// then the runtime permissions; each refusal opens the same step once more.
		ChannelJobsTest.writeSettingsOff();
		Phone phone = Phone.boot();
		phone.deny();
		assertEquals(2, opened(phone)); // at the start, then once more after the refusal
		assertTrue(front(phone).endsWith("system screen " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
		phone.allow();
		phone.deny();
		assertEquals(2, opened(phone));
		assertTrue(front(phone).endsWith("system screen " + Settings.ACTION_MANAGE_WRITE_SETTINGS));
		phone.allow();
		// The permissions asked the first time; tapping Allow on the dialog must ask for the same
		// list again.
		String[] asked = phone.permissionRequest().requestedPermissions;
		phone.deny();
		assertEquals("front: PermissionCheckActivity + dialog AlertDialog", front(phone));
		assertEquals("Allow", ((Button) phone.find("button1")).getText().toString());
		assertEquals("Quit", ((Button) phone.find("button2")).getText().toString());
		phone.tap("button1");
		assertEquals(Arrays.asList(asked), Arrays.asList(phone.permissionRequest().requestedPermissions));
		phone.deny();
		// Quit after a refusal finishes both activities, and the SDK init request is never sent.
		phone.tap("button2");
		String report = phone.report();
		assertTrue(report, report.contains("finished PermissionCheckActivity") && report.contains("finished GameActivity"));
		assertTrue(StandInServer.received("sdk/init.json").isEmpty());
	}

	@Test
	public void noOrderIdFromTheUsdkServerFailsThePayment() throws Exception {
		Phone phone = Phone.ready();
		SDK.submmitChannelData(zone("5"));
		phone.report();
		// Four ways to get no order id: an HTTP 500, a JSON error code, an empty transId and no
		// server at all. Each must end in payFail alone with no activity started.
		String[][] answers = { { "500", "server error" }, { "200", "{\"respCode\":500}" },
				{ "200", "{\"respCode\":200,\"data\":{\"transId\":\"\"}}" }, { "0", "" } };
		for (String[] answer : answers) {
			usdkAnswers(Integer.parseInt(answer[0]), answer[1], () -> {
				SDK.pay(phone.top(), order(1.99), pay);
				phone.settle();
			});
			assertEquals(answer[1], Arrays.asList("payFail"), heard);
			assertFalse(answer[1], phone.report().contains("started"));
			heard.clear();
			// Lets the 2 s pay guard lapse, else the next pay would be dropped rather than
			// failing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
	}

	@Test
	public void paidOrderAnswersWithTheOrderIdAndASecondTapIsDropped() {
		Phone phone = loggedIn();
		SDK.submmitChannelData(zone("5"));
		PlayBilling.answerPaid = true;
		// The second call comes within the pay guard, so only one order id is made and one payment
		// is reported.
		SDK.pay(phone.top(), order(1.99), pay);
		SDK.pay(phone.top(), order(1.99), pay);
		phone.settle();
		assertEquals(1, StandInServer.received("common/genTransId").size());
		// The callback carries the transId that the payment report sent to the server.
		assertEquals(Arrays.asList("paid " + last("common/reportPayInfo").get("transId")), heard);
		assertEquals(1, StandInServer.received("common/reportPayInfo").size());
	}

	@Test
	public void zoneIsReportedOncePerZoneUntilLogout() {
		Phone phone = loggedIn();
		SDK.submmitChannelData(zone("3"));
		// The same zone again, by the overload with an extra argument, is not reported a second
		// time.
		SDK.submmitChannelData(zone("3"), 1);
		phone.settle();
		assertEquals(Arrays.asList("3"), sentZones());
		// Game code 2 logs out, which makes the same zone reportable again.
		phone.sdk(2, 0, "");
		SDK.submmitChannelData(zone("3"));
		phone.settle();
		assertEquals(Arrays.asList("3", "3"), sentZones());
	}

	private static List<String> sentZones() {
		List<String> zones = sent("common/reportStatGameServer", "serverId");
		zones.removeIf(String::isEmpty); // the game's login report comes before any role
		return zones;
	}

}
