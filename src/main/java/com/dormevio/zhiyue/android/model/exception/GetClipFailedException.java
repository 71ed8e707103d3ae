package com.dormevio.zhiyue.android.model.exception;

/**
 * A clip's or category's items that could not be got.
 */
public class GetClipFailedException extends Exception {
	/**
	 * Fixed so a serialized form stays readable as long as the class keeps the same fields.
	 */
	private static final long serialVersionUID = 1L;
}
