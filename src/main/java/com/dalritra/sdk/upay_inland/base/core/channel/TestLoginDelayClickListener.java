/*
 * Test-login button listener that builds the same fake LoginResult as TestLoginClickListener but
 * without a region. On the first test login only, it also schedules a dialog 60 seconds later that
 * lets the tester send the channel's login action (10000) or logout action (10001). It reads and
 * writes the channel's isLogin flag, handler and bFloatViewLogin, so its behaviour depends on
 * earlier clicks on the same channel.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;

/**
 * 测试登录对话框确定按钮监听
 */
 class TestLoginDelayClickListener implements DialogInterface.OnClickListener {
    private final ChannelImpl channel;
    private final Activity activity;
    private final UPayGameLogin login;

    TestLoginDelayClickListener(ChannelImpl channel, Activity activity, UPayGameLogin login) {
        this.channel = channel;
        this.activity = activity;
        this.login = login;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String mac = new UPayGameStaticsImpl().getMac(activity);
        String imei = new UPayGameStaticsImpl().getImei(activity);
        channel.testUserId = "10001" + mac + imei;
        channel.testToken = "abc01" + mac + imei;
        LoginResult result = new LoginResult();
        result.setChannelId("10000");
        result.setUserId(channel.testUserId);
        result.setToken(channel.testToken);
        result.setChannelAction("test");
        result.setExtInfo("");
        login.onLoginSuccess(result);
        // isLogin is read before it is set, so only the first click in the channel's lifetime
        // schedules the dialog. Later clicks just log in again.
        boolean firstLogin = !channel.isLogin;
        channel.isLogin = true;
        System.out.println("登录成功回调执行了!!!!!!!!");
        channel.startTestLoginTiming(UPayGameChannelHelper.getTime());
        channel.recordTestLogin(channel.testToken, channel.testUserId, "2", activity);

        if (firstLogin){
            // 1分钟后弹出对话框，由SDK主动触发游戏的登录或登出逻辑
            channel.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built when the delay fires, using the activity captured at
                    // click time.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder
                            .setTitle("SDK主动触发游戏逻辑");
                    builder
                            .setMessage("请选择触发回调");
                    builder.setPositiveButton("启动游戏登录逻辑",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    channel.setAction(10000, "");
                                }
                            });
                    builder.setNegativeButton("启动游戏登出帐号逻辑",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    channel.setAction(10001, "");
                                }
                            });
                    // The dialog can be cancelled, and dismissing it without choosing a button
                    // sends no action.
                    builder.setCancelable(true);
                    builder.show();
                }
            }, 60000);
            // Set right after scheduling, so the next Login call hands mLoginResult to the game
            // instead of opening the login UI.
            channel.bFloatViewLogin = true;
        }


    }
}
