/*
 * Asks Play for the details of the given SKUs and hands the game their price strings. It hands
 * null instead when the query does not return RESULT_OK.
 */
package com.android.upay.view.googleplay;

import android.app.Activity;

import com.android.upay.listener.PriceCallBack;
import com.android.upay.util.Logger;
import com.android.vending.billing.PlayBilling;
import com.android.vending.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询google play商城中商品的定价，UserPlugin通过反射调用init
 */
public class ProductPriceInfor {

	public void init(Activity activity, final PriceCallBack priceCallBack, List<String> skuList) {
		new PlayBilling(activity).querySkuDetails(skuList, new PlayBilling.SkuDetailsListener() {
			@Override
			public void onSkuDetails(int responseCode, List<SkuDetails> details) {
				Logger.d("ProductPriceInfor--->responseCode: " + responseCode);
				if (responseCode != PlayBilling.RESULT_OK) {
					priceCallBack.priceCallBack(null);
					return;
				}
				// One price per returned detail, in the order the details list holds them.
				List<String> prices = new ArrayList<String>();
				for (SkuDetails detail : details) {
					prices.add(detail.getPrice());
				}
				priceCallBack.priceCallBack(prices);
			}
		});
	}
}
