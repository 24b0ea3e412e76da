/*
 * Takes resultStatus from the payment SDK's result map and can strip one pair of enclosing braces.
 */
package com.tellera.tools;

import java.util.Map;

/**
 * Reads the payment SDK's result map.
 */
public class AuthResult {

	private String resultStatus;

	/**
	 * @param removeBrackets a value wrapped in { } loses its braces
	 */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		resultStatus = rawResult.get("resultStatus");
		if (removeBrackets && resultStatus != null && resultStatus.startsWith("{")
				&& resultStatus.endsWith("}")) {
			// For example, "{abc}" becomes "abc"; a missing key stays null.
			resultStatus = resultStatus.substring(1, resultStatus.length() - 1);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
