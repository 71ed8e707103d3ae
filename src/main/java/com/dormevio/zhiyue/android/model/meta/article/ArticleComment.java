package com.dormevio.zhiyue.android.model.meta.article;

/**
 * A comment on an article.
 */
public class ArticleComment {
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
