package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * Counts of the user's new comments, messages and system messages.
 */
public class UserMessageCount {
	/**
	 * Each count starts at 0 until it is filled.
	 */
	int comments;
	int messages;
	int msg;

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getMessages() {
		return messages;
	}

	public void setMessages(int messages) {
		this.messages = messages;
	}

	public int getMsg() {
		return msg;
	}

	public void setMsg(int msg) {
		this.msg = msg;
	}
}
