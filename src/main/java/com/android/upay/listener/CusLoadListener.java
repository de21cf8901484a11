/*
 * Reports whether a load succeeded or failed, with no details.
 */
package com.android.upay.listener;

public interface CusLoadListener {
	void loadSuccess();

	void loadFail();
}
