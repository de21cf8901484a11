/*
 * Logout success, split into release user or exit app, or failure.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameLogout {
	void onLogoutSuccessAndDoReleaseUser();

	void onLogoutSuccessAndDoExitApp();

	void onLogoutFail();
}
