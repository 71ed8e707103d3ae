package com.dormevio.zhiyue.android.model.meta.contrib;

import java.util.List;

/**
 * A page of the users the current user blocks; next is the cursor of the following page, "-1"
 * when there is none.
 */
public class BlockedUsers {
	List<BlockedUser> items;
	String next;

	/**
	 * Returned as held, not copied.
	 */
	public List<BlockedUser> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}
}
