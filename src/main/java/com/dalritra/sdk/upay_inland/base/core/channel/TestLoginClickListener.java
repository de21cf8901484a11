/*
 * Dialog button listener that fakes a successful login for testing. It builds the user id and
 * token from the device's MAC and IMEI strings and hands a LoginResult to the game. Then it marks
 * the channel as logged in, starts the channel's login timer and records the login statistic.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;

/**
 * 测试登录对话框确定按钮监听
 */
 class TestLoginClickListener implements DialogInterface.OnClickListener {
    private final ChannelImpl channel;
    private final Activity activity;
    private final UPayGameLogin login;

    TestLoginClickListener(ChannelImpl channel, Activity activity, UPayGameLogin login) {
        this.channel = channel;
        this.activity = activity;
        this.login = login;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String mac = new UPayGameStaticsImpl().getMac(activity);
        String imei = new UPayGameStaticsImpl().getImei(activity);
        // The ids are plain concatenations (a fixed prefix, then the MAC, then the IMEI), so a
        // device gets the same test user id and token on every click.
        channel.testUserId = "10001" + mac + imei;
        channel.testToken = "abc01" + mac + imei;
        LoginResult result = new LoginResult();
        result.setChannelId("10000");
        result.setUserId(channel.testUserId);
        result.setToken(channel.testToken);
        result.setChannelAction("test");
        result.setExtInfo("");
        // Unlike TestLoginDelayClickListener, this listener fills in the region, using
        // UsdkUpayUtil.
        result.setRegion(UsdkUpayUtil.getRegion(activity));
        login.onLoginSuccess(result);
        channel.isLogin = true;
        // Timing starts after the game has been told of the login, so logout durations count from
        // this point.
        channel.startTestLoginTiming(UPayGameChannelHelper.getTime());
        channel.recordTestLogin(channel.testToken, channel.testUserId, "2", activity);


    }
}
