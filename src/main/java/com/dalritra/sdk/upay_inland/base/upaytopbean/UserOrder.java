/*
 * Holds one payment order: amount, product, currency, ids of the app, the cp, the channel and the
 * server, the user, notice URL, mark message and the transaction ids. The statistics code reads
 * parts of it: getTransId sends the product, amount, notice URL and mark message, and
 * reportPayInfo also sends transId. UPayGameUtils.resetNoticeUrl fills in an empty noticeUrl from
 * the properties file.
 */
package com.dalritra.sdk.upay_inland.base.upaytopbean;

/**
 * The game's order; ChannelImpl turns it into the payment plugin's order.
 */
public class UserOrder {
	/**
	 * A double; it is sent as String.valueOf(amount), e.g. 6.0 as "6.0".
	 */
	private double amount;
	private String appId;
	private String appName;
	private String channelId;
	private String channelTransId;
	private String cpId;
	private String cpName;
	private String currency;
	private String gameCurrency;
	private String goodsName;
	private String language;
	/**
	 * Sent as markMsg when an order id is requested.
	 */
	private String markMsg;
	/**
	 * resetNoticeUrl replaces a null or empty value with the cpNoticeUrl property.
	 */
	private String noticeUrl;
	private String priceDesc;
	private String productId;
	private String pubChannel;
	/**
	 * Key strings carried with the order; this class only stores them.
	 */
	private String RSA_PRIVATE;
	private String RSA_UPAY_PUBLIC;
	private String serverId;
	/**
	 * Read by reportPayInfo; this class does not fill it in itself.
	 */
	private String transId;
	private String userId;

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

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelTransId() {
		return channelTransId;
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

	public void setGameCurrency(String gameCurrency) {
		this.gameCurrency = gameCurrency;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getLanguage() {
		return language;
	}

	public String getMarkMsg() {
		return markMsg;
	}

	public void setMarkMsg(String markMsg) {
		this.markMsg = markMsg;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPubChannel() {
		return pubChannel;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public void setRSA_PRIVATE(String RSA_PRIVATE) {
		this.RSA_PRIVATE = RSA_PRIVATE;
	}

	public String getRSA_UPAY_PUBLIC() {
		return RSA_UPAY_PUBLIC;
	}

	public void setRSA_UPAY_PUBLIC(String RSA_UPAY_PUBLIC) {
		this.RSA_UPAY_PUBLIC = RSA_UPAY_PUBLIC;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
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
}
