// Stand-in for a product's store listing answered by the Google Play billing service (see PlayBilling).
package com.android.vending.billing;

public class SkuDetails {
	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	/** The price as the store shows it, with its currency sign. */
	public String getPrice() {
		return price;
	}
}
