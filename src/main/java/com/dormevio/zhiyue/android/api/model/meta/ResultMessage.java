package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The server's answer to a change: result 0 is success, message tells why not.
 */
public class ResultMessage {
	/**
	 * result, not code as in ActionMessage; both use 0 for success.
	 */
	int result;
	String message;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
