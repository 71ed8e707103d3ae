package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An article with the current user's state of it.
 */
public class VoArticleDetail extends ArticleBvo {
	/**
	 * The viewer's like, sent as an int; Article.setLiked takes a boolean.
	 */
	int liked;

	public int getLiked() {
		return liked;
	}
}
