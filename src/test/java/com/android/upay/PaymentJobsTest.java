/*
 * Drives the purchase path end to end under Robolectric. The game's pay call (phone.sdk with 3 and
 * ORDER) opens the store screen, and PlayBilling.answerPaid decides what the store answers. Each
 * test then checks what StandInServer received, what the game's pay listener logged, and the local
 * PaymentData queue of unsent reports. loggedIn gives each pay test a guest session with cleared
 * logs and a drained screen report, so the assertions see only the purchase. PlayBilling and
 * StandInServer hold static state across tests, which is why the @After method puts the store
 * back.
 */
package com.android.upay;

import android.os.Looper;

import com.android.upay.db.PaymentData;
import com.android.vending.billing.PlayBilling;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.igaworks.IgawCommon;
import com.lorberix.dgs.Phone;
import com.uq.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment: the game's pay message through the pay screens and the store to the server and back. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	/**
	 * The order's id g1 is what the analytics call must name as "buy g1", and productId gem_1200
	 * is the product the store's purchase data must carry.
	 */
	static final String ORDER = "{\"userId\":\"r1\",\"userName\":\"Hero\",\"serverId\":\"7\",\"productId\":\"gem_1200\","
			+ "\"id\":\"g1\",\"productName\":\"Gems\",\"money\":\"1.99\"}";
	private static final String REPORT = "googleplay/reportDatas.json";

	/** The store answers unpaid again, and the SDK's 2 s guard against a second pay tap runs out. */
	@After
	public void storeBackToUnpaid() {
		PlayBilling.answerPaid = false;
		// Three simulated seconds are past the guard's two, so the next test's pay is not taken as
		// a second tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** What the game's pay listener heard (TaiQiSdkBridge logs each answer under its tag). */
	static List<String> gameHeard() {
		// Only the messages are kept, in logging order; loggedIn clears ShadowLog, so the list
		// starts after the login.
		return ShadowLog.getLogsForTag("dgs-taiqi").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	static Phone loggedIn() {
		Phone phone = Phone.ready();
		phone.loginAsGuest();
		// Reading the report here drains the boot and login screens, so a later report holds only
		// what the purchase opened.
		phone.report();
		ShadowLog.reset();
		return phone;
	}

	@Test
	public void unpaidPurchaseReachesTheGameAsCancel() {
		Phone phone = loggedIn();
		phone.sdk(3, 0, ORDER);
		String screens = phone.report();
		assertTrue(screens, screens.contains("started GooglePlayActivity"));
		assertTrue(screens, screens.endsWith("front: GameActivity"));
		// Only pay messages are compared, so the login's answers don't count, and the cancel
		// answer must appear exactly once.
		assertEquals(Arrays.asList("取消支付"), gameHeard().stream().filter(m -> m.contains("支付")).collect(Collectors.toList()));
		assertTrue(StandInServer.received(REPORT).isEmpty());
	}

	@Test
	public void paidPurchaseIsReportedAndTheGameHearsSuccess() {
		Phone phone = loggedIn();
		PlayBilling.answerPaid = true;
		phone.sdk(3, 0, ORDER);
		assertEquals(1, StandInServer.received(REPORT).size());
		assertTrue(StandInServer.received(REPORT).get(0).params.get("datas").contains("encryptedData"));
		assertTrue(gameHeard().toString(), gameHeard().stream().anyMatch(m -> m.startsWith("支付成功")));
		assertTrue(IgawCommon.calls().toString(), IgawCommon.calls().contains("buy g1"));
		assertEquals(1, StandInServer.received("common/reportPayInfo").size());
		// The local queue of unsent pay reports is empty once the server has taken the report.
		assertTrue(PaymentData.getInstace(Phone.app()).queryData().isEmpty());
		assertTrue(phone.report().endsWith("front: GameActivity"));
	}

	@Test
	public void refusedReportIsKeptAndSentAgainAtTheNextInit() {
		Phone phone = loggedIn();
		PlayBilling.answerPaid = true;
		// A 503 on the report path makes the pay fail towards the game even though the store said
		// paid, and the report stays in the queue.
		StandInServer.fail(REPORT, 503);
		phone.sdk(3, 0, ORDER);
		assertTrue(gameHeard().toString(), gameHeard().contains("支付失败"));
		assertFalse(gameHeard().stream().anyMatch(m -> m.startsWith("支付成功")));
		assertEquals(Phone.app().getString(Phone.app().getResources().getIdentifier("uq_txt_pay_failed", "string",
				Phone.app().getPackageName())), ShadowToast.getTextOfLatestToast());
		assertEquals(1, PaymentData.getInstace(Phone.app()).queryData().size());
		String sentFirst = StandInServer.received(REPORT).get(0).params.get("datas");

		// Booting again sends the kept report once more; the server still refuses it, so two sends
		// are counted and the row stays.
		Phone.boot();
		assertEquals(2, StandInServer.received(REPORT).size());
		assertEquals(1, PaymentData.getInstace(Phone.app()).queryData().size());
		// After Phone.ready the server holds exactly one report, with the same datas as the first
		// send, and the queue is empty: the retry carries the stored payload unchanged.
		Phone.ready();
		List<StandInServer.Received> again = StandInServer.received(REPORT);
		assertEquals(1, again.size());
		assertEquals(sentFirst, again.get(0).params.get("datas"));
		assertTrue(PaymentData.getInstace(Phone.app()).queryData().isEmpty());
	}

	@Test
	public void googlePriceAnswersTheStorePrices() {
		Phone phone = Phone.ready();
		List<String> heard = new ArrayList<>();
		UPayGameSDK.getInstance().getGooglePrice(phone.top(), heard::addAll,
				new ArrayList<>(Arrays.asList("gem_1200", "pack_33000")));
		phone.settle();
		// One formatted price comes back per id, in the order the ids were asked.
		assertEquals(Arrays.asList("\u20a91,200", "\u20a933,000"), heard);
	}

}
