package com.dalritra.sdk.upay_inland.base.upaytopbean;

/**
 * A login handed to the game. Every value set on a result is also copied into
 * LoginResultCopy's instance, so that one always holds the last login.
 */
public class LoginResult {
	private String userId;
	private String token;
	private String channelId;
	private String channelAction;
	private String region;
	private String extInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		LoginResultCopy.getLoginResultInstance().userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		LoginResultCopy.getLoginResultInstance().token = token;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
		LoginResultCopy.getLoginResultInstance().channelId = channelId;
	}

	public String getChannelAction() {
		return channelAction;
	}

	public void setChannelAction(String channelAction) {
		this.channelAction = channelAction;
		LoginResultCopy.getLoginResultInstance().channelAction = channelAction;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
		LoginResultCopy.getLoginResultInstance().region = region;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
		LoginResultCopy.getLoginResultInstance().extInfo = extInfo;
	}

	/**
	 * Holds the copy of the current login; empty until a login sets it.
	 */
	public static class LoginResultCopy {
		private static final LoginResult instance = new LoginResult();

		public static LoginResult getLoginResultInstance() {
			return instance;
		}
	}
}
