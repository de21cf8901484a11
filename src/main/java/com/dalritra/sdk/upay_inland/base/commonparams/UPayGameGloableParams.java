package com.dalritra.sdk.upay_inland.base.commonparams;

import android.app.Activity;
import android.content.Context;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.core.UPayGameProxy;

/**
 * Shared state of the channel layer: the loaded channel, and what the permission screens need to
 * continue an init or a login.
 */
public class UPayGameGloableParams {
	public static UPayGameProxy channel;
	public static Activity gameActivity;
	public static UPayGameInit init;
	public static UPayGameLogin login;
	public static Activity loginActivity;
	public static Context context;
}
