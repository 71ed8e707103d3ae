package com.dormevio.zhiyue.android.model.meta.contrib;

/**
 * A user the current user blocks: the id, name and avatar.
 */
public class BlockedUser {
	/**
	 * Values as parsed; this class never changes them.
	 */
	String userId;
	String name;
	String avatar;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
