package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * One page of articles; next is the cursor of the following page, "-1" when there is none.
 */
public class ClipItemPage {
	String next;
	/**
	 * The articles already carry the viewer's liked state, being VoArticleDetail.
	 */
	List<VoArticleDetail> items;
	List<HeadLineBvo> headlines;

	public String getNext() {
		return next;
	}

	public List<VoArticleDetail> getItems() {
		return items;
	}

	public List<HeadLineBvo> getHeadlines() {
		return headlines;
	}
}
