package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Counts of new comments, replies and stars on the user's contributions.
 */
public class MyFeedback {
	/**
	 * Mutable, unlike most answers here: its counts can be changed after they arrive.
	 */
	int comment;
	int reply;
	int star;

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}
}
