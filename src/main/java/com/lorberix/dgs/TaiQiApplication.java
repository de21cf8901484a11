/*
 * Application subclass that registers the push bridge once the payment SDK's application setup has
 * run.
 */
package com.lorberix.dgs;

import com.dalritra.sdk.upay_inland.base.core.channel.UPayGameApplication;
import com.lorberix.sdk.upush.UPushBrdge;

public class TaiQiApplication extends UPayGameApplication{
	@Override
	public void onCreate() {
		super.onCreate();
		UPushBrdge.getInstance().register(this);
	}
}
