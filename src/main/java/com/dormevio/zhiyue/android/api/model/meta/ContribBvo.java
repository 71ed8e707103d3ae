/*
 * Holds one community post as plain fields. Each getter returns its field as it stands, so a value
 * that was never set reads as Java's default of null, 0 or false. Nothing here checks or derives a
 * value.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * A community post as the server sends it: its writer, text and pictures, its counts and the
 * viewer's like, and an article when the post carries one.
 */
public class ContribBvo {
	/**
	 * The fields are package-private, so any class in this package can write them directly, not
	 * only through setImageId.
	 */
	String id;
	String creator;
	long createTime;
	String target;
	String loc;
	String image;
	String imageId;
	List<ImageInfo> images;
	String text;
	ArticleStatBvo stat;
	int like;
	int commented;
	List<CommentBvo> comments;
	String title;
	int type;
	boolean pin;
	long updateTime;
	ArticleBvo article;
	String shareURL;
	String shareText;

	public String getId() {
		return id;
	}

	public String getCreator() {
		return creator;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getTarget() {
		return target;
	}

	public String getLoc() {
		return loc;
	}

	public String getImage() {
		return image;
	}

	/**
	 * This is the only setter in the class. It changes imageId, which has no getter here, unlike
	 * image.
	 */
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public String getText() {
		return text;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public int getLike() {
		return like;
	}

	public int getCommented() {
		return commented;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public boolean isPin() {
		return pin;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public ArticleBvo getArticle() {
		return article;
	}

	public String getShareURL() {
		return shareURL;
	}

	public String getShareText() {
		return shareText;
	}
}
