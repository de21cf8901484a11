package com.dalritra.sdk.upay_inland.base.upaytopcore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

public class UPayGameUtils {

    /**
     * Turns the SDK's log output on or off from the logDebugMode setting.
     */
    public static void initMode(Activity activity) {
        UPayGameSDK.isDebug = UPayGameChannelHelper.getLogDebugMode(activity);
    }

    /**
     * An order without a notice URL gets the cpNoticeUrl setting of UPayinland.properties.
     */
    public static UserOrder resetNoticeUrl(UserOrder order) {
        if (TextUtils.isEmpty(order.getNoticeUrl())) {
            order.setNoticeUrl(UPayGameChannelHelper.getProperty(UPayGameGloableParams.context, "cpNoticeUrl"));
        }
        return order;
    }

    public static String getSwitchAccount(Context context) {
        return UPayGameChannelHelper.getProperty(context, "switchAccount");
    }
}
