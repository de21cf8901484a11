// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): no engine runs; the view
// stays empty, and each message sent to the game is recorded (messages()) for the run to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	private static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Every message sent to the game so far, as "object.method message". */
	public static List<String> messages() {
		return messages;
	}

	public static void UnitySendMessage(String obj, String method, String msg) {
		String message = obj + "." + method + " " + msg;
		messages.add(message);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public void configurationChanged(Configuration newConfig) {
	}
}
