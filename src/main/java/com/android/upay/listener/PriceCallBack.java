/*
 * Delivers a list of prices, as strings, in one callback.
 */
package com.android.upay.listener;

import java.util.List;

public interface PriceCallBack {
	void priceCallBack(List<String> prices);
}
