package com.android.upay.bean;

/**
 * The "data" of the isLock answer: the account's pending deletion request.
 */
public class RestoreAccount {
	/** when the deletion was requested, yyyy-MM-dd HH:mm:ss */
	private String createTime;

	public String getCreateTime() {
		return createTime;
	}
}
