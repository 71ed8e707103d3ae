package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * One page of the user's feed with its columns, headlines and last update time.
 */
public class VoUserFeeds {
	/**
	 * Each item names its clip beside its article.
	 */
	List<FeedItemBvo> items;
	/**
	 * Cursor for the following page, passed back like ClipItemPage.next.
	 */
	String next;
	int columns;
	List<HeadLineBvo> headlines;
	long lastUpdate;

	public List<FeedItemBvo> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public int getColumns() {
		return columns;
	}

	public List<HeadLineBvo> getHeadlines() {
		return headlines;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}
}
