/*
 * One callback signalling that creation finished, carrying no data.
 */
package com.android.upay.listener;

public interface FloatViewListener {
	void createComplete();
}
