/*
 * Holds one comment on an article: its id, writer's name, text and time, with no setters, so
 * values change only through the constructors.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * A comment on an article.
 */
public class ArticleComment {
	String id;
	String userName;
	String text;
	long time;

	/**
	 * Leaves every field null or zero.
	 */
	public ArticleComment() {
	}

	public ArticleComment(String id, String userName, String text, long time) {
		this.id = id;
		this.userName = userName;
		this.text = text;
		this.time = time;
	}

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
