package com.dormevio.zhiyue.android.model.meta.chatting;

import java.io.Serializable;

/**
 * A group as the current user sees it: its name, description and count of members, whether the
 * user has joined it and gets its messages pushed.
 */
public class GroupMeta implements Serializable {
	/**
	 * Serializable, so the id is fixed here.
	 */
	private static final long serialVersionUID = 1L;

	String id;
	String name;
	String desc;
	int count;
	/**
	 * Any non-zero value counts as joined; push reads the same way.
	 */
	int joined;
	int push;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public int getCount() {
		return count;
	}

	public boolean isJoined() {
		return joined != 0;
	}

	public boolean isPush() {
		return push != 0;
	}
}
