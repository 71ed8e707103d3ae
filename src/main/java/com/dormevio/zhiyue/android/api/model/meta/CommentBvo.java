package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A comment as the server sends it with a post.
 */
public class CommentBvo {
	/**
	 * Read-only: comments come from the server and are never built here.
	 */
	String id;
	String userName;
	String text;
	long time;

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}
}
