package com.lorberix.sdk.bridge;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the game: each goes to the method of that name on the game object GAME_OBJECT.
 */
public class NativeBridge {
    public static final String GAME_OBJECT = "LorbeRixSdk";

    public static void unitySendMessage(String funcname, String param) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, funcname, param);
    }
}
