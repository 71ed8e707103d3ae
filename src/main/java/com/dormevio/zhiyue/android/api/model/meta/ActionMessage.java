package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The server's answer to an action: code 0 is success, message tells why not.
 */
public class ActionMessage {
	int code;
	String message;

	/**
	 * Kept because declaring the two-argument constructor removes Java's implicit no-argument one.
	 */
	public ActionMessage() {
	}

	public ActionMessage(int code, String message) {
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
