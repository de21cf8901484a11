package com.android.upay.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.upay.interfaceUpay.CallbackCp;
import com.android.upay.util.CusRes;
import com.android.upay.util.GloableParams;

/**
 * Base of the SDK's pay screens: the resource lookup is ready before the screen builds itself,
 * and the back control of the title bar cancels the payment.
 */
public class ParentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CusRes.getInstance(getApplicationContext());
	}

	/** the player leaves the pay screens: reported as a cancel, which closes them */
	public void back(View v) {
		CallbackCp.callBackError(GloableParams.PAY_USER_CANCEL_CODE, GloableParams.PAYMENT_FALG_CANCEL, null);
		finish();
	}
}
