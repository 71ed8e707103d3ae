/*
 * Keeps a post's view, like, share and comment counts; only the like count is not final, so a like
 * changes it in place.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

/**
 * The counts of a post: views, likes, shares and comments.
 */
public class ContribStat {
	final int viewCount;
	int likeCount;
	final int shareCount;
	final int commentCount;

	public ContribStat(int viewCount, int likeCount, int shareCount, int commentCount) {
		this.viewCount = viewCount;
		this.likeCount = likeCount;
		this.shareCount = shareCount;
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	/**
	 * Replaces the total rather than adding to it.
	 */
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
}
