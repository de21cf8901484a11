package com.lorberix.sdk.util;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Unity3dHelper {

	/** Makes the activity that hosts the bridge the Unity player's current activity. */
	public static void init(Activity activity) {
		UnityPlayer.currentActivity = activity;
	}
}
