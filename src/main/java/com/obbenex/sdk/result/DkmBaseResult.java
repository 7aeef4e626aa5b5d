/*
 * Immutable pair of a numeric result code and a message, set once in the constructor and only read
 * afterwards.
 */
package com.obbenex.sdk.result;

public class DkmBaseResult {
	private int code;
	private String message;

	public DkmBaseResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
