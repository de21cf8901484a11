/*
 * Dialog button listener that shows a short toast saying the ad failed to load. The toast goes
 * through runOnUiThread, which runs it at once when the click is already on the UI thread and
 * posts it to that thread otherwise.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 广告对话框取消按钮监听，提示广告加载失败
 */
 class AdLoadFailClickListener implements DialogInterface.OnClickListener {
    private final ChannelImpl channel;
    private final Activity activity;

    AdLoadFailClickListener(ChannelImpl channel, Activity activity) {
        this.channel = channel;
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "广告加载失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
