/*
 * Carries a login's credentials: client credentials, a username and password, or a third-party
 * account with its token, nickname and service name, plus a free extra string. UsdkUpayUtil reads
 * it when building the plugin's request.
 */
package com.dalritra.sdk.upay_inland.base.upaytopbean;

/**
 * The account a game hands to bindLogin (a third-party account, or a UQ username and password) or
 * to visitorBind2Thrid (the third-party account the guest is bound to).
 */
public class LoginRequest {
	/**
	 * Read by the plain conversion only; the guest-bind conversion takes the client id and secret
	 * from manifest meta-data instead.
	 */
	private String clientId;
	private String clientSecret;
	/**
	 * Username and password reach the plugin only through the plain conversion.
	 */
	private String username;
	private String password;
	private String thirdUserId;
	private String thirdAccessToken;
	private String thirdNickName;
	/**
	 * The guest-bind conversion ignores this field and always sends "Google".
	 */
	private String thirdServiceName;
	private String extra;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getThirdUserId() {
		return thirdUserId;
	}

	public void setThirdUserId(String thirdUserId) {
		this.thirdUserId = thirdUserId;
	}

	public String getThirdAccessToken() {
		return thirdAccessToken;
	}

	public void setThirdAccessToken(String thirdAccessToken) {
		this.thirdAccessToken = thirdAccessToken;
	}

	public String getThirdNickName() {
		return thirdNickName;
	}

	public void setThirdNickName(String thirdNickName) {
		this.thirdNickName = thirdNickName;
	}

	public String getThirdServiceName() {
		return thirdServiceName;
	}

	public void setThirdServiceName(String thirdServiceName) {
		this.thirdServiceName = thirdServiceName;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
