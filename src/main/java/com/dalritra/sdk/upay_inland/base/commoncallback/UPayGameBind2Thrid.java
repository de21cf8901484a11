/*
 * Bind success and failure, each carrying an untyped extra value.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameBind2Thrid {
	void onBind2ThridSuccess(Object extInfo);

	void onBind2ThridFailed(Object extInfo);
}
