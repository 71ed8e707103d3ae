package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A comment of a user on an article: who wrote it, what, and where.
 */
public class CommentMessage {
	String commentId;
	String articleId;
	String title;
	String userName;
	String text;

	/**
	 * Leaves every field null until it is filled.
	 */
	public CommentMessage() {
	}

	/**
	 * Leaves title and text null; only the ids and the writer's name are set.
	 */
	public CommentMessage(String commentId, String articleId, String userName) {
		this.commentId = commentId;
		this.articleId = articleId;
		this.userName = userName;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The name of the comment's writer.
	 */
	public String getDisplayName() {
		return userName;
	}

	public String getText() {
		return text;
	}
}
