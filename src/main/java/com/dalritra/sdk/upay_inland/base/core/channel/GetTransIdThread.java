/*
 * Worker thread that prepares a payment: it sets the order's currency to CNY and its channel
 * transaction id to empty, asks the channel for a transaction id, and posts the outcome to the
 * channel's handler. On success the message has what = 1 and holds an array of the pay callback
 * and the id; on failure it has what = 2 and holds only the callback. A successful request is also
 * reported as payment info.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.os.Message;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

 class GetTransIdThread extends Thread {
    private final ChannelImpl channel;
    private final UserOrder product;
    private final Activity activity;
    private final UPayGamePay pay;


     GetTransIdThread(ChannelImpl channel, UserOrder product, Activity activity, UPayGamePay pay) {
        this.channel = channel;
        this.product = product;
        this.activity = activity;
        this.pay = pay;
    }

    @Override
    public void run() {
        product.setCurrency("CNY");
        product.setChannelTransId("");
        String transId = channel.requestTransId(product, activity.getApplicationContext());
        // Null and empty ids both take the failure branch.
        if (transId != null && !transId.equals("")) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = new Object[]{pay, transId};
            channel.handler.sendMessage(msg);
            // The report is made on this worker thread after the success message has been queued.
            new UPayGameStaticsImpl().reportPayInfo(product, activity);

        } else {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = pay;
            channel.handler.sendMessage(msg);
        }
    }
}
