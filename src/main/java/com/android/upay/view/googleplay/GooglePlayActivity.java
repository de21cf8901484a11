/*
 * Reads the order from the launching intent, shows the wait dialog and starts a Play purchase of
 * the order's product, passing its transId. The listener picks one of three outcomes. A finished
 * purchase goes on to the server through report. A user cancel closes the dialog and tells the
 * game through CallbackCp with the transId. Any other code closes the dialog and shows the failure
 * note.
 */
package com.android.upay.view.googleplay;

import android.os.Bundle;

import com.android.upay.bean.UserOrder;
import com.android.upay.interfaceUpay.CallbackCp;
import com.android.upay.interfaceUpay.CommonPayActivity;
import com.android.upay.util.GloableParams;
import com.android.upay.util.Logger;
import com.android.vending.billing.PlayBilling;
import com.android.vending.billing.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google play支付：向商城购买订单的商品，支付成功后上报服务器
 */
public class GooglePlayActivity extends CommonPayActivity {
	private UserOrder order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, because order is used right below with no null check.
		order = (UserOrder) getIntent().getSerializableExtra(GloableParams.PAYINFOR_BEAN);
		CallbackCp.setMianActivity(this);
		showDialog(this);
		new PlayBilling(this).launchPurchaseFlow(this, order.getProductId(), order.getTransId(),
				new PlayBilling.PurchaseListener() {
					@Override
					public void onPurchaseFinished(int responseCode, Purchase purchase) {
						Logger.d("GooglePlayActivity--->responseCode: " + responseCode);
						// On this path the dialog is not cancelled here; report takes over.
						if (responseCode == PlayBilling.RESULT_OK) {
							report(purchase);
						} else if (responseCode == PlayBilling.RESULT_USER_CANCELED) {
							cancelDialog();
							CallbackCp.callBackError(GloableParams.PAY_USER_CANCEL_CODE,
									GloableParams.PAYMENT_FALG_CANCEL, order.getTransId());
						} else {
							cancelDialog();
							showNote("uq_txt_pay_failed");
						}
					}
				});
	}

	/** 上报google订单信息（购买数据及其签名） */
	private void report(Purchase purchase) {
		// The raw purchase JSON and its signature are packed into one JSON text. The task then
		// gets the order, the context, the Google order id and that text.
		JSONObject origion = new JSONObject();
		try {
			origion.put("purchaseData", purchase.getOriginalJson());
			origion.put("dataSignature", purchase.getSignature());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new TaskReprotFOrPay().execute(order, getApplicationContext(), purchase.getOrderId(), origion.toString());
	}
}
