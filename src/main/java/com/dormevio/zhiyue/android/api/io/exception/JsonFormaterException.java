package com.dormevio.zhiyue.android.api.io.exception;

/**
 * An object that could not be written out as JSON.
 */
public class JsonFormaterException extends Exception {
	/**
	 * Fixed serialization version, the same for every instance.
	 */
	private static final long serialVersionUID = 1L;

	public JsonFormaterException(String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level failure as the cause, so its trace is not lost.
	 */
	public JsonFormaterException(String message, Throwable cause) {
		super(message, cause);
	}
}
