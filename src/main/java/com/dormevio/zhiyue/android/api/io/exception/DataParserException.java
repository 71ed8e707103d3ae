package com.dormevio.zhiyue.android.api.io.exception;

/**
 * Server or stored content that could not be read into a meta object.
 */
public class DataParserException extends Exception {
	/**
	 * Fixed serialization version, the same for every instance.
	 */
	private static final long serialVersionUID = 1L;

	public DataParserException(String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level failure as the cause, so its trace is not lost.
	 */
	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
