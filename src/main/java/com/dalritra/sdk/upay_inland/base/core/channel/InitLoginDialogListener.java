/*
 * Dialog button listener that sends action 10000 with an empty payload to the channel's setAction.
 * The delayed test-login dialog's login button sends the same code.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.content.DialogInterface;

/**
 * 触发游戏登录逻辑的按钮监听
 */
 class InitLoginDialogListener implements DialogInterface.OnClickListener {
    private final ChannelImpl channel;

    InitLoginDialogListener(ChannelImpl channel) {
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        channel.setAction(10000, "");

    }
}
