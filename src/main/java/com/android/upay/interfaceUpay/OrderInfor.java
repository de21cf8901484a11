/*
 * Mutable order record with public fields and accessors. setAmount also derives the tax fields
 * from the amount, while the price, shipping and productId fields have only getters, or are
 * changed through direct field writes.
 */
package com.android.upay.interfaceUpay;

public class OrderInfor {
	public String transId;
	public String cpName;
	public String userId;
	public String margkMsg;
	public double amount;
	public String currency;
	public String noticeUrl;
	public String res_upay_public;
	public String res_cp_private;
	public String pubChannel;
	public String goodsName;
	public String appName;
	
	/**
	 * The price and shipping micro fields have no setters, so they stay 0 unless code assigns
	 * these public fields directly.
	 */
	public long priceMicros;
	public long taxMicros;
	public long estimatedTaxMicros;
	public long shippingPriceMicros;
	public long estimatedShippingPriceMicros;
	public String productId;
	
	public String getTransId() {
		return transId;
	}
	public void setTransId(String transId) {
		this.transId = transId;
	}
	
	public String getCpName() {
		return cpName;
	}
	/**cp的名字*/
	public void setCpName(String cpName) {
		this.cpName = cpName;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getMargkMsg() {
		return margkMsg;
	}
	public void setMargkMsg(String margkMsg) {
		this.margkMsg = margkMsg;
	}
	
	public double getAmount() {
		return amount;
	}
	/**
	 * double类型消费金额，同时按整数金额的10%计算税费
	 */
	public void setAmount(double amount) {
		// The cast truncates toward zero, and so does the cast below. For example, 25.7 becomes
		// price 25, 25 × 0.1 = 2.5 becomes 2, and 2 is stored in both tax fields. Any amount below
		// 10 gives a tax of 0.
		int price = (int)amount;
		this.estimatedTaxMicros = (int)(price * 0.1);
		this.taxMicros = (int)(price * 0.1);
		// The stored amount keeps its fraction; only the tax uses the truncated value.
		this.amount = amount;
	}
	
	public String getCurrency() {
		return currency;
	}
	/**currency Code,Such as:CNY,USD*/
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public String getNoticeUrl() {
		return noticeUrl;
	}
	/**
	 * uq接收支付成功数据的后台地址(与cp服务器交互)<br>
	 * 格式为"http://cp.example/notify.aspx"
	 */
	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}
	public String getRes_upay_public() {
		return res_upay_public;
	}
	/**key that public_key*/
	public void setRes_upay_public(String res_upay_public) {
		this.res_upay_public = res_upay_public;
	}
	public String getRes_cp_private() {
		return res_cp_private;
	}
	/**key that private key*/
	public void setRes_cp_private(String res_cp_private) {
		this.res_cp_private = res_cp_private;
	}
	
	public String getPubChannel() {
		return pubChannel;
	}
	public void setPubChannel(String pubChannel) {
		this.pubChannel = pubChannel;
	}
	
	public String getGoodsName() {
		return goodsName;
	}
	/**商品名字*/
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public String getAppName() {
		return appName;
	}
	/**游戏名字*/
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public long getPriceMicros() {
		return priceMicros;
	}
	public long getEstimatedTaxMicros() {
		return estimatedTaxMicros;
	}
	public long getEstimatedShippingPriceMicros() {
		return estimatedShippingPriceMicros;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
}
