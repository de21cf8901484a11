/*
 * Cancel-button listener for the test-login dialog. It only reports login failure to the game's
 * callback and leaves channel state such as isLogin unchanged.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;

/**
 * 测试登录对话框取消按钮监听
 */
 class TestLoginFailClickListener implements DialogInterface.OnClickListener {
    private final ChannelImpl channel;
    private final UPayGameLogin login;

    TestLoginFailClickListener(ChannelImpl channel, UPayGameLogin login) {
        this.channel = channel;
        this.login = login;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        login.onLoginFailed();

    }
}
