// Stand-in for the Naver login SDK's result handler (com.nhn.android.naverlogin.OAuthLoginHandler):
// run is called on the main thread once a login attempt ends.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}
