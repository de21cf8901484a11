package com.android.upay.util;

/**
 * What the current login left behind: 0 account, 1 guest, 2 third-party login; the third-party
 * service and the user name of the last stored account.
 */
public class CacheZone {
	public static int loginType = 0;
	public static String thirdServiceName;
	public static String userName;
}
