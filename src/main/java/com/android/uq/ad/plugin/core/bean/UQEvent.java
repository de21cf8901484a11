package com.android.uq.ad.plugin.core.bean;

/**
 * An event for the ad plug-ins: its name (UQAdConstantValue) and, for pay events, the revenue.
 */
public class UQEvent {
	private String eventName;
	private String revenue;
	private String currency;
	private String itemName;
	private String quantity;

	public UQEvent(String eventName) {
		this.eventName = eventName;
	}

	public void setRevenueExt(String revenue, String currency, String itemName, String quantity) {
		this.revenue = revenue;
		this.currency = currency;
		this.itemName = itemName;
		this.quantity = quantity;
	}

	public String getEventName() {
		return eventName;
	}

	public String getItemName() {
		return itemName;
	}
}
