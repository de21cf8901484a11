/*
 * Reports initialization success or failure; neither call carries any data.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameInit {
	void onInitSuccess();

	void onInitFailed();
}
