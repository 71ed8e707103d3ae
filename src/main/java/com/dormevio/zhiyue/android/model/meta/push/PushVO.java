package com.dormevio.zhiyue.android.model.meta.push;

/**
 * A push message: its type (a NoticeType ordinal) and, for an article, the article's JSON.
 */
public class PushVO {
	int type;
	String articleContent;

	public int getType() {
		return type;
	}

	public String getArticleContent() {
		return articleContent;
	}
}
