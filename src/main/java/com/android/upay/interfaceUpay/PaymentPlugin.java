/*
 * Singleton entry point for the payment flow. Creating it through getInstance(Activity) first
 * resends stored payment reports by calling each configured channel's initReport. pay checks its
 * arguments, publishes the order and callback globally, packs the order into a query string and
 * opens NoLoginActivity with it. enableLog and setTestMode change static settings in Logger and
 * Constants.
 */
package com.android.upay.interfaceUpay;

import android.app.Activity;

import com.android.upay.bean.UserOrder;
import com.android.upay.listener.PaymentListener;
import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.GloableParams;
import com.android.upay.util.Logger;
import com.android.upay.util.UPayUtils;
import com.android.upay.view.NoLoginActivity;

public class PaymentPlugin {
	/**
	 * A single shared instance. Both getInstance methods are synchronized on the class, so only
	 * one instance is created.
	 */
	private static PaymentPlugin upay;
	private PaymentPlugin(){}
	private PaymentPlugin(Activity activity){
		// Runs only when this constructor creates the singleton. If getInstance() without an
		// activity ran first, no stored reports are resent. The CommonPayActivity here is created
		// with new and used only as a helper, never started as a screen.
		new CommonPayActivity().reportData(activity);
	}
	public synchronized static PaymentPlugin getInstance(){
		return upay == null ? (upay = new PaymentPlugin()) : upay;
	}
	public synchronized static PaymentPlugin getInstance(Activity activity){
		return upay == null ? (upay = new PaymentPlugin(activity)) : upay;
	}
	/**
	 * 支付业务入口
	 * @param activity 
	 *            cp支付时所在的activity
	 * @param callback 
	 *            支付结果回调
	 * @param orderInfor 
	 * 			  订单信息，activity、callback、orderInfor任一为空时抛出RuntimeException
	 */
	public synchronized void pay(Activity activity, PaymentListener callback, UserOrder orderInfor){
		// The order is published before the null check, so a call with a null argument still
		// overwrites GloableParams.order before the exception is thrown.
		GloableParams.order = orderInfor;
		if(activity == null || callback == null || orderInfor == null ){
			throw new RuntimeException("activity、callback or orderInfor is null");
		}
		
		// Sets up CusRes with the application context, which showNote later reads through
		// CusRes.getIns.
		CusRes.getInstance(activity.getApplicationContext());
		CallbackCp.setCallback(callback);
		
		// The string passes on every order field, including both key strings, as unencoded
		// key=value pairs joined by &.
		String payInfor = getPayInfor(orderInfor);
		UPayUtils.openActivity(activity, NoLoginActivity.class,
				new String[]{GloableParams.PAYINFOR},
				new String[]{payInfor},orderInfor);
	}
	private String getPayInfor(UserOrder order){
		String result = "";
		// pay rejects a null order before calling this, so the empty result is reached only by
		// other callers.
		if(order == null)
			return result;
		StringBuffer buffer = new StringBuffer();
		buffer.append("virtualCurrency").append("=").append(order.getVirtualCurrency()).append("&")
			  .append("amount").append("=").append(order.getAmount()).append("&")
			  .append("transId").append("=").append(order.getTransId()).append("&")
			  .append("noticeUrl").append("=").append(order.getNoticeUrl()).append("&")
			  .append("goodsName").append("=").append(order.getGoodsName()).append("&")
			  .append("appName").append("=").append(order.getAppName()).append("&")
			  .append("cpName").append("=").append(order.getCpName()).append("&")
			  .append("cpId").append("=").append(order.getCpId()).append("&")
			  .append("appId").append("=").append(order.getAppId()).append("&")
			  .append("markMsg").append("=").append(order.getMarkMsg()).append("&")
			  .append("pubChannel").append("=").append(order.getPubChannel()).append("&")
			  .append("upayPublicKey").append("=").append(order.getRSA_UPAY_PUBLIC()).append("&")
			  .append("currency").append("=").append(order.getCurrency()).append("&")
			  .append("cpPrivateKey").append("=").append(order.getRSA_PRIVATE());
		result = buffer.toString();
		
		return result;
	}
	/**
	 * 显示log信息
	 * */
	public void enableLog(boolean debug){
		Logger.setDUG(debug);
	}
	/**
	 * 设置是否使用测试地址
	 * */
	public void setTestMode(boolean test){
		// Swaps the static base URL and then calls Constants.resetUrl on both branches.
		if(test){
			Constants.URL_BASE_UPAY = "http://test.upay.example/upay/";
		}else{
			Constants.URL_BASE_UPAY = Constants.URL_BASE_UPAY_PRODUCT;
		}
		Constants.resetUrl();
	}
}
