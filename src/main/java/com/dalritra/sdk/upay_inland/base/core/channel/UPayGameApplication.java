/*
 * Installs MultiDex, then initializes the core SDK. It also initializes an ad plugin by
 * reflection, and if that plugin is missing only a stack trace is printed.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;

import java.lang.reflect.Method;

public class UPayGameApplication extends Application {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext, before onCreate, so that classes in secondary dex
        // files can be loaded later.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        UPayGameSDK.getInstance().initApplication(getApplicationContext(),false);

        // 广告插件为可选依赖，通过反射初始化
        Class adSdkClass;
        try {
            adSdkClass = Class.forName("com.android.uq.ad.plugin.core.UQAdSDK");
            Method method =adSdkClass.getMethod("initApplication", Context.class);
            // The null receiver means initApplication is called as a static method.
            method.invoke(null,getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
