package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;

/**
 * An article built for the screens: its text, picture, counts, the current user's like and the
 * flags that say how it may be opened, shared, commented and liked.
 */
public class Article {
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
	int cmtAble;
	int likeAble;
	int action;
	boolean liked;
	ContribStat stat;

	/**
	 * Every field left at its default: not liked, counts 0.
	 */
	public Article() {
	}

	/**
	 * The server's article with the summary and content its transforms made.
	 */
	public Article(ArticleBvo bvo, String summary, String content) {
		// bvo must not be null.
		id = bvo.getId();
		itemId = bvo.getItemId();
		clipId = bvo.getClipId();
		title = bvo.getTitle();
		// Summary and content come from the arguments, not from bvo.
		this.summary = summary;
		this.content = content;
		imageId = bvo.getImageId();
		updateTime = bvo.getUpdateTime();
		likes = bvo.getLikes();
		comments = bvo.getComments();
		href = bvo.getHref();
		share = bvo.getShare();
		cmtAble = bvo.getCmtAble();
		likeAble = bvo.getLikeAble();
		action = bvo.getAction();
		// Only a detail carries the user's like; any other bvo starts not liked.
		liked = bvo instanceof VoArticleDetail && ((VoArticleDetail) bvo).getLiked() == 1;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public boolean isLiked() {
		return liked;
	}

	/**
	 * Counts the change on this article when the like state changes.
	 */
	public void setLiked(boolean liked) {
		// Setting the same state again changes nothing.
		if (this.liked != liked) {
			// Example: 5 likes, setLiked(true) makes 6, again 6, setLiked(false) 5.
			likes += liked ? 1 : -1;
			this.liked = liked;
		}
	}

	/**
	 * The counts of the community post this article shows, or null.
	 */
	public ContribStat getStat() {
		return stat;
	}

	public void setStat(ContribStat stat) {
		this.stat = stat;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setShare(int share) {
		this.share = share;
	}
}
