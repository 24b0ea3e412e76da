/*
 * Stand-in for the payment SDK's PayTask, which the game brings; it is not part of the plug-in jar.
 * No payment is made: payV2 answers unpaid (resultStatus 6001) unless a test sets resultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	/** the status the next payV2 answers; only a test's own call changes it */
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores orderInfo and showLoading and returns only resultStatus, unlike the SDK, which also
	 * returns result and memo.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		return result;
	}
}
