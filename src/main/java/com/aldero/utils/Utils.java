/*
 * Wraps Android debug logging so every SDK message shares one tag.
 */
package com.aldero.utils;

import android.util.Log;

public class Utils {
	/** logs under the SDK's tag */
	public static void LOG(String msg) {
		Log.d("OtgSdk", msg);
	}
}
