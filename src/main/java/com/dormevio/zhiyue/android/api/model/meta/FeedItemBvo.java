package com.dormevio.zhiyue.android.api.model.meta;

/**
 * One item of the user's feed: an article of a followed clip.
 */
public class FeedItemBvo {
	/**
	 * The clip of this item, given beside the article's own clipId.
	 */
	String clipId;
	VoArticleDetail article;

	public String getClipId() {
		return clipId;
	}

	public VoArticleDetail getArticle() {
		return article;
	}
}
