/*
 * Bind result callbacks, each handing back an untyped extra object.
 */
package com.android.upay.listener;

public interface UQBind2Thrid {
	void onBind2ThridSuccess(Object extinfo);

	void onBind2ThridFailed(Object extinfo);
}
