/*
 * Stand-in for the Unity engine's player, which the game brings; it is not part of the plug-in jar.
 * It holds the game's activity and logs each message sent to the game's scripts under the tag
 * "UnityPlayer", so that runs and tests can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Only logs here; Unity delivers the message to the named object's method.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		Log.d("UnityPlayer", object + " " + method + " " + message);
	}
}
