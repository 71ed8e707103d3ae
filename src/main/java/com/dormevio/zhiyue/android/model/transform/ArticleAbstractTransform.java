package com.dormevio.zhiyue.android.model.transform;

/**
 * Makes an article's summary for the feeds: its text cut to a length.
 */
public class ArticleAbstractTransform {
	final int maxLength;

	public ArticleAbstractTransform(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getAbstract(String text) {
		// Text of exactly maxLength characters is returned unchanged.
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		// E.g. maxLength 3 turns "abcdef" into "abc…", four characters long.
		return text.substring(0, maxLength) + "…";
	}
}
