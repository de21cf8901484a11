/*
 * Relays payment outcomes to the registered PaymentListener and closes every Activity recorded for
 * the current payment flow. setCallback starts a new flow by clearing the recorded screens, and
 * setMianActivity adds to them.
 */
package com.android.upay.interfaceUpay;

import android.app.Activity;
import android.os.Bundle;

import com.android.upay.util.GloableParams;
import com.android.upay.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付结果的返回回调类
 * 
 *
 */
public class  CallbackCp {

	private static com.android.upay.listener.PaymentListener callback;

	private static List<Activity> payActivities = new ArrayList<Activity>();

	public static void callBackSuccess(Bundle bundle) {

		Logger.d("callback: " + callback);
		if (null != callback) {
			callback.paySucess(bundle);
		}
		// 关闭所有支付界面
		finishActivity();
	}

	public static void callBackError(int errorCode, String errorInfo, String transactionId) {

		finishActivity();
		if (null != callback ) {
			// A negative code or a missing message is reported as a user cancel, with the cancel
			// code, the cancel flag text and no transaction id.
			if (errorCode < 0 || errorInfo == null) {
				// 用户取消回调
				errorCode = GloableParams.PAY_USER_CANCEL_CODE;
				errorInfo = GloableParams.PAYMENT_FALG_CANCEL;
				
				transactionId = null;
			}

			
			callback.payError(errorCode, errorInfo, transactionId);

		}
	}

	public static void setCallback(com.android.upay.listener.PaymentListener callback) {
		CallbackCp.callback = callback;
		payActivities.clear();
		
	}
	
	public static void setMianActivity (Activity activity) {
		
		payActivities.add(activity);
	}
	
	public static void finishActivity() {
		
		if (payActivities==null || payActivities.isEmpty()) {
			return;
		}
		
		int size = payActivities.size();
		// Removing from the end keeps the remaining indices valid while the list shrinks to empty;
		// activities already finishing are only dropped.
		for (int i=size-1; i>=0; i--) {
			Activity activity = payActivities.remove(i);
			if (activity!=null && !activity.isFinishing()) {
				activity.finish();
			}
			
		}
	}

}
