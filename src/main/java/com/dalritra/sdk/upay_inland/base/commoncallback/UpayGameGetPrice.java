/*
 * Receives the product price strings in a single callback call.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

import java.util.List;

public interface UpayGameGetPrice {
	void priceCallBack(List<String> prices);
}
