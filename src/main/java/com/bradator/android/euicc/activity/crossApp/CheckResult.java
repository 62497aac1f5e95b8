/*
 * Outcome codes that CheckForCallingActivity returns to its caller. Only the integer from getCode
 * is sent, e.g. AUTH_FAIL becomes 1 and OTHER becomes -1.
 */
package com.bradator.android.euicc.activity.crossApp;

enum CheckResult {

	SUCCESS(0, "success"), AUTH_FAIL(1, "auth fail"), NETWORK_ERROR(2, "network error"), QR_NULL(3, "qr null"), DOWNLOAD_FAIL(4, "download fail"), OTHER(-1, "other");

	private int code;
	private String label;

	CheckResult(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}
}
