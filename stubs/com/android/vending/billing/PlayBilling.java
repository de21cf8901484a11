// Stand-in for the Google Play in-app billing service, which is not served here.
// A purchase answers "the player cancelled" unless test code sets answerPaid; price queries
// answer a won price read from the last digits of each product id.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PlayBilling {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ERROR = 6;

	/** Only test code sets this: the store then answers paid. */
	public static boolean answerPaid = false;

	public interface PurchaseListener {
		void onPurchaseFinished(int responseCode, Purchase purchase);
	}

	public interface SkuDetailsListener {
		void onSkuDetails(int responseCode, List<SkuDetails> details);
	}

	private static final Pattern LAST_NUMBER = Pattern.compile("(\\d+)\\D*$");
	private static KeyPair storeKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String packageName;

	public PlayBilling(Context context) {
		packageName = context.getPackageName();
	}

	/** Answers on the main thread, as the store's purchase screen would when it closes. */
	public void launchPurchaseFlow(Activity activity, final String productId, final String payload,
			final PurchaseListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// No purchase screen is shown, whereas Google Play would wait for the player.
				if (!answerPaid) {
					listener.onPurchaseFinished(RESULT_USER_CANCELED, null);
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("orderId", "GPA." + UUID.randomUUID());
					json.put("packageName", packageName);
					json.put("productId", productId);
					json.put("purchaseTime", System.currentTimeMillis());
					json.put("purchaseState", 0);
					json.put("developerPayload", payload);
					json.put("purchaseToken", UUID.randomUUID().toString());
					String data = json.toString();
					listener.onPurchaseFinished(RESULT_OK,
							new Purchase(json.getString("orderId"), data, sign(data)));
				} catch (Exception e) {
					e.printStackTrace();
					listener.onPurchaseFinished(RESULT_ERROR, null);
				}
			}
		});
	}

	public void querySkuDetails(final List<String> productIds, final SkuDetailsListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<SkuDetails> details = new ArrayList<SkuDetails>();
				for (String id : productIds) {
					Matcher m = LAST_NUMBER.matcher(id);
					if (m.find()) {
						String won = NumberFormat.getIntegerInstance(Locale.US).format(new BigInteger(m.group(1)));
						// E.g. "gem_5500" gives "₩5,500", and ids without a digit are left out,
						// whereas Google Play reads the listing's price.
						details.add(new SkuDetails("\u20a9" + won));
					}
				}
				listener.onSkuDetails(RESULT_OK, details);
			}
		});
	}

	/**
	 * Uses a key made in this process, not the app's key that Google Play signs with, so checks
	 * against the app's public key fail.
	 */
	private static synchronized String sign(String data) throws Exception {
		if (storeKey == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			storeKey = gen.generateKeyPair();
		}
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(storeKey.getPrivate());
		s.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(s.sign());
	}
}
