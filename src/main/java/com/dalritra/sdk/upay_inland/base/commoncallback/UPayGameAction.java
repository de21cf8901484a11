/*
 * Game-side hooks for login, logout, switch, exit, and coded extra data.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameAction {
	void setLogIn();

	void setLogOut();

	void setSwitch();

	void setExtend(int code, String data);

	void setExit();
}
