/*
 * Carries one article as the server sends it, exposing only getters and no setters. Its fields
 * stay null or 0 unless something outside these getters fills them.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An article as the server sends it.
 */
public class ArticleBvo {
	String id;
	String itemId;
	String clipId;
	String title;
	String summary;
	String content;
	String imageId;
	long updateTime;
	int likes;
	int comments;
	int href;
	int share;
	/**
	 * Like href, share, likeAble and action, this is an int rather than a boolean, and no range is
	 * checked here.
	 */
	int cmtAble;
	int likeAble;
	int action;

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getClipId() {
		return clipId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getContent() {
		return content;
	}

	public String getImageId() {
		return imageId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getLikes() {
		return likes;
	}

	public int getComments() {
		return comments;
	}

	public int getHref() {
		return href;
	}

	public int getShare() {
		return share;
	}

	public int getCmtAble() {
		return cmtAble;
	}

	public int getLikeAble() {
		return likeAble;
	}

	public int getAction() {
		return action;
	}
}
