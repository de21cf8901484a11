/*
 * Pay result: a success bundle, or an error code, text and transaction id.
 */
package com.android.upay.listener;

import android.os.Bundle;

public interface PaymentListener {
	void paySucess(Bundle bundle);

	void payError(int errorCode, String errorInfor, String transactionId);
}
