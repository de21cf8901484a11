/*
 * Converts the game's LoginRequest into the user plugin's LoginRequest, either field for field or
 * for binding a guest to a Google account with client credentials taken from the manifest.
 * getRegion reads the country of the device's current locale.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;

import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;

import java.util.Locale;

/**
 * Turns the game's requests into those of the com.android.upay user plugin.
 */
public class UsdkUpayUtil {

    /**
     * Copies all nine fields one to one; activity is not read.
     */
    public static com.android.upay.bean.LoginRequest getRequestParams(Activity activity, LoginRequest request) {
        com.android.upay.bean.LoginRequest uqRequest = new com.android.upay.bean.LoginRequest();
        uqRequest.setClientId(request.getClientId());
        uqRequest.setClientSecret(request.getClientSecret());
        uqRequest.setUsername(request.getUsername());
        uqRequest.setPassword(request.getPassword());
        uqRequest.setThirdUserId(request.getThirdUserId());
        uqRequest.setThirdAccessToken(request.getThirdAccessToken());
        uqRequest.setThirdNickName(request.getThirdNickName());
        uqRequest.setThirdServiceName(request.getThirdServiceName());
        uqRequest.setExtra(request.getExtra());
        return uqRequest;
    }

    /**
     * The Google account the logged-in guest is bound to, with the app's client credentials.
     */
    public static com.android.upay.bean.LoginRequest getRequestParamsForVistorBind2GP(Activity activity, LoginRequest request) {
        com.android.upay.bean.LoginRequest uqRequest = new com.android.upay.bean.LoginRequest();
        // Both values must be strings in the manifest meta-data; a value of another type fails the
        // cast with ClassCastException, and a missing key gives null.
        uqRequest.setClientId((String) UPayGameChannelHelper.getMetaDataValue(activity, "clientId"));
        uqRequest.setClientSecret((String) UPayGameChannelHelper.getMetaDataValue(activity, "clientSecret"));
        uqRequest.setThirdUserId(request.getThirdUserId());
        uqRequest.setThirdAccessToken(request.getThirdAccessToken());
        uqRequest.setThirdNickName(request.getThirdNickName());
        // Fixed to "Google", whatever thirdServiceName the request carries.
        uqRequest.setThirdServiceName("Google");
        uqRequest.setExtra(request.getExtra());
        return uqRequest;
    }

    /**
     * The player's region: the country of the device's locale, e.g. "KR".
     */
    public static String getRegion(Activity activity) {
        Locale locale = activity.getResources().getConfiguration().locale;
        // Empty when the locale has no country part, e.g. plain "en".
        return locale.getCountry();
    }
}
