/*
 * Delivers the game's commands to an SdkBridgeInterface on the main thread. A caller on any thread
 * posts a code, an int argument and a text through sendHandleMessage. handleMessage runs on the
 * main looper and calls the method that belongs to the code, passing the int or the text where
 * that method takes one.
 */
package com.lorberix.sdk.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;

/**
 * Hands each message of the game to the SdkBridgeInterface method its code names, on the main thread.
 */
public class NativeBridgeHandler extends Handler {
    public static final int LOGIN = 1;
    public static final int LOGOUT = 2;
    public static final int PAY = 3;
    public static final int EXIT = 4;
    public static final int KEY_DOWN = 5;
    public static final int GAME_START = 6;
    public static final int REPORT = 7;
    public static final int USER_INTERFACE = 8;
    public static final int LOG_DATA = 9;

    private SdkBridgeInterface sdkBridgeInterface;

    public NativeBridgeHandler() {
        // Binding to the main looper makes handleMessage run on the UI thread, whatever thread
        // sends.
        super(Looper.getMainLooper());
    }

    public void setSdkBridgeInterface(SdkBridgeInterface sdkBridgeInterface) {
        this.sdkBridgeInterface = sdkBridgeInterface;
    }

    public void sendHandleMessage(int code, int dataType, String text) {
        // code goes into what, dataType into arg1 and text into obj; arg2 is always 0.
        obtainMessage(code, dataType, 0, text).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // A message that arrives before setSdkBridgeInterface is dropped with a warning, not kept
        // for later.
        if (sdkBridgeInterface == null) {
            Log.w("LorbeRixSdkBridge", "no SdkBridgeInterface for message " + msg.what);
            return;
        }
        String text = (String) msg.obj;
        try {
            switch (msg.what) {
                case LOGIN:
                    sdkBridgeInterface.onLogin();
                    break;
                case LOGOUT:
                    sdkBridgeInterface.onLogout();
                    break;
                case PAY:
                    sdkBridgeInterface.onPay(text);
                    break;
                case EXIT:
                    sdkBridgeInterface.onExit();
                    break;
                case KEY_DOWN:
                    // Here arg1 is the key id and the text is not read.
                    sdkBridgeInterface.onKeyDown(msg.arg1);
                    break;
                case GAME_START:
                    sdkBridgeInterface.onGameStart();
                    break;
                case REPORT:
                    sdkBridgeInterface.onReport(text);
                    break;
                case USER_INTERFACE:
                    // arg1 carries the type or the event id, and the text goes along with it.
                    sdkBridgeInterface.onUserInterface(msg.arg1, text);
                    break;
                case LOG_DATA:
                    sdkBridgeInterface.onLogData(msg.arg1, text);
                    break;
                default:
                    Log.w("LorbeRixSdkBridge", "unknown message " + msg.what);
                    break;
            }
        } catch (JSONException e) {
            // Only JSONException is caught; any other exception from a callback propagates out of
            // handleMessage.
            e.printStackTrace();
        }
    }
}
