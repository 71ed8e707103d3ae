package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The counts of a post or article as the server sends them.
 */
public class ArticleStatBvo {
	/**
	 * No setters: these counts stay as sent, even after the viewer likes or comments.
	 */
	int views;
	int likes;
	int shares;
	int comments;

	public int getViews() {
		return views;
	}

	public int getLikes() {
		return likes;
	}

	public int getShares() {
		return shares;
	}

	public int getComments() {
		return comments;
	}
}
