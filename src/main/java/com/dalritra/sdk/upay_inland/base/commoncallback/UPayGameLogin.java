/*
 * Login outcome: success carries a LoginResult, failure carries nothing.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;

public interface UPayGameLogin {
	void onLoginSuccess(LoginResult result);

	void onLoginFailed();
}
