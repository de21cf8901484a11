// Stand-in for a purchase answered by the Google Play billing service (see PlayBilling).
package com.android.vending.billing;

public class Purchase {
	private final String orderId;
	private final String originalJson;
	private final String signature;

	Purchase(String orderId, String originalJson, String signature) {
		this.orderId = orderId;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	/** The signed purchase data. */
	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
