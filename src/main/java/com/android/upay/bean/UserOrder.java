/*
 * Serializable value object for one order, filled in by the channel and read by the pay screens.
 * It holds the amount as a double; the app, channel, content-provider, product and server
 * identifiers; currency, goods and descriptive text; a notice URL; two RSA key strings; and the
 * transaction and user ids. Setters and getters pass values straight through with no validation,
 * so a missing value stays null, or 0.0 for amount.
 */
package com.android.upay.bean;

import java.io.Serializable;

/**
 * The order handed from the channel to the pay screens (an Intent extra, so Serializable).
 */
public class UserOrder implements Serializable {
	/**
	 * A fixed serialVersionUID lets an order serialized by one build be read by another as long as
	 * the fields stay compatible. Changing it makes previously serialized orders fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A double keeps the amount as binary floating point. Values such as 0.1 are not stored
	 * exactly, so decimal sums can differ slightly.
	 */
	private double amount;
	private String appId;
	private String appName;
	private String channelId;
	private String channelTransId;
	private String cpId;
	private String cpName;
	private String currency;
	private String goodsName;
	private String markMsg;
	private String language;
	private String noticeUrl;
	private String pubChannel;
	/**
	 * RSASignatureManager reads keys as Base64 text, PKCS#8 for private keys and X.509 for public
	 * keys. Key strings passed to it from here must be in that form, or it returns null.
	 */
	private String RSA_PRIVATE;
	private String RSA_UPAY_PUBLIC;
	private String transId;
	private String userId;
	private String productId;
	private String productDesc;
	private String serverId;
	private String virtualCurrency;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelTransId(String channelTransId) {
		this.channelTransId = channelTransId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getMarkMsg() {
		return markMsg;
	}

	public void setMarkMsg(String markMsg) {
		this.markMsg = markMsg;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public String getPubChannel() {
		return pubChannel;
	}

	public void setPubChannel(String pubChannel) {
		this.pubChannel = pubChannel;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	/**
	 * The parameter name rSA_PRIVATE differs from the field, so the plain assignment reaches the
	 * field without this.
	 */
	public void setRSA_PRIVATE(String rSA_PRIVATE) {
		RSA_PRIVATE = rSA_PRIVATE;
	}

	public String getRSA_UPAY_PUBLIC() {
		return RSA_UPAY_PUBLIC;
	}

	public void setRSA_UPAY_PUBLIC(String rSA_UPAY_PUBLIC) {
		RSA_UPAY_PUBLIC = rSA_UPAY_PUBLIC;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getVirtualCurrency() {
		return virtualCurrency;
	}

	public void setVirtualCurrency(String virtualCurrency) {
		this.virtualCurrency = virtualCurrency;
	}
}
