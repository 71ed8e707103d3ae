package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A headline of the app as the server sends it, with its article.
 */
public class HeadLineBvo {
	String itemId;
	String imageId;
	String title;
	ImageInfo imageInfo;
	/**
	 * The raw article with the viewer's liked state; HeadLine holds it built as an atom.
	 */
	VoArticleDetail article;

	public String getItemId() {
		return itemId;
	}

	public String getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public VoArticleDetail getArticle() {
		return article;
	}
}
