package com.android.upay.listener;

import android.os.Bundle;

/**
 * Login results: success with the bundle of UQUtils.getSuccessBundle, or an error code and text.
 */
public interface CallbackListener {
	void loginSucess(Bundle bundle);

	void loginError(int errorCode, String errorInfor);

	void bingSucess(String userId);

	void onAccessRevoked(boolean isSuccess);
}
