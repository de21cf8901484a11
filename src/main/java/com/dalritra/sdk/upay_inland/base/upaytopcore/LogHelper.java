package com.dalritra.sdk.upay_inland.base.upaytopcore;

import android.util.Log;

/**
 * Log output of the channel layer; silent unless UPayGameSDK.isDebug is on.
 */
public class LogHelper {
    public static void out(Object tag, Object value) {
        if (UPayGameSDK.isDebug) {
            Log.d(String.valueOf(tag), String.valueOf(value));
        }
    }
}
