/*
 * Reports init success or failure, with no reason given.
 */
package com.android.upay.listener;

public interface InitCallback {
	void onInitSuccess();

	void onInitFailed();
}
