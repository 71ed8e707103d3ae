package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

import java.util.List;

/**
 * The members of a group loaded so far, with the cursor of the next page ("-1": none).
 */
public class DiscoverUsers {
	List<VoUserMe> items;
	String next;

	public List<VoUserMe> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public boolean noMore() {
		// A null cursor is not the end, so noMore is false.
		return "-1".equals(next);
	}
}
