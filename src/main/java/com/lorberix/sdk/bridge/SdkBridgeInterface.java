package com.lorberix.sdk.bridge;

import android.content.Context;

import org.json.JSONException;

/**
 * What the game's messages reach on the SDK side (see NativeBridgeHandler for the codes).
 */
public interface SdkBridgeInterface {

    void onInitSdk(Context context);

    void onLogin();

    void onLogout();

    void onPay(String data) throws JSONException;

    void onExit();

    void onKeyDown(int keyID) throws JSONException;

    void onGameStart();

    void onReport(String data) throws JSONException;

    void onUserInterface(int type, String data) throws JSONException;

    void onLogData(int eventId, String data) throws JSONException;
}
