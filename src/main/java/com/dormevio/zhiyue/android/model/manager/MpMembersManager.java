package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;

/**
 * Pages through a group's members on the server: each page comes after the members loaded before.
 */
public class MpMembersManager {
	final ZhiyueApi api;

	public MpMembersManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * The members of previous (null: none yet) followed by the next page of size members.
	 */
	public DiscoverUsers load(String groupId, DiscoverUsers previous, String size) throws Exception {
		// With no previous members the cursor is null, which asks for the first page.
		DiscoverUsers page = api.getMpMembers(groupId, previous == null ? null : previous.getNext(), size);
		// The previous members are put in front of the new page's own list. If either list is
		// null, the page is returned as it came.
		if (previous != null && previous.getItems() != null && page.getItems() != null) {
			page.getItems().addAll(0, previous.getItems());
		}
		return page;
	}
}
