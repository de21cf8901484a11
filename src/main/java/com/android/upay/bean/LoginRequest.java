/*
 * Plain holder of one login's data: the client id and secret, a UQ username and password, the
 * third-party user id, access token, nickname and service name, and an extra string. Each setter
 * stores its argument as given and each getter returns it, with no checks or defaults, so any
 * field never set reads back as null.
 */
package com.android.upay.bean;

/**
 * The account that bindLogin logs in (a third-party account, or a UQ username and password) or
 * that visitorBind2Thrid binds the logged-in guest to (the third-party fields).
 */
public class LoginRequest {
	private String clientId;
	private String clientSecret;
	private String username;
	private String password;
	private String thirdUserId;
	private String thirdAccessToken;
	private String thirdNickName;
	private String thirdServiceName;
	/**
	 * Nothing in this class reads or parses extra; it is kept as the opaque string it was set to.
	 */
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
