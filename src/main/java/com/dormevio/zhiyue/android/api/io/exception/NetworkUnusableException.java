package com.dormevio.zhiyue.android.api.io.exception;

/**
 * A remote step was needed while the device has no usable network.
 */
public class NetworkUnusableException extends Exception {
	/**
	 * Fixed serialization version, the same for every instance.
	 */
	private static final long serialVersionUID = 1L;

	public NetworkUnusableException(String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level failure as the cause, so its trace is not lost.
	 */
	public NetworkUnusableException(String message, Throwable cause) {
		super(message, cause);
	}
}
