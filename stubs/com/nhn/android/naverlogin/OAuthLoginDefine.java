// Stand-in for the Naver login SDK's settings (com.nhn.android.naverlogin.OAuthLoginDefine).
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
	public static boolean DEVELOPER_VERSION = false;
}
