/*
 * Dialog button listener that reports a successful account binding to the game's
 * UPayGameBind2Thrid callback, with an empty string as the extra info. The callback is called
 * without a null check, so it must be non-null.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBind2Thrid;

/**
 * 绑定对话框确定按钮监听
 */
 class Bind2ThridSuccessClickListener implements DialogInterface.OnClickListener {
    private final ChannelImpl channel;
    private final UPayGameBind2Thrid bind2Thrid;

    Bind2ThridSuccessClickListener(ChannelImpl channel, UPayGameBind2Thrid bind2Thrid) {
        this.channel = channel;
        this.bind2Thrid = bind2Thrid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        bind2Thrid.onBind2ThridSuccess("");

    }
}
