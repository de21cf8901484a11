/*
 * Three exit outcomes: dialog shown, normal exit, exit after an exception.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameExit {
	void onShowExit();

	void onExit();

	void onExceptionExit();
}
