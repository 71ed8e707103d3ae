package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A community post as the server sends it.
 */
public class ContribBvo {
	String text;

	public String getText() {
		return text;
	}
}
