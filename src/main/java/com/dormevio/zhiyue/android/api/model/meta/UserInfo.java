package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A user as a list of the server names them: name, avatar and whether the viewer blocked them.
 */
public class UserInfo {
	String name;
	String avatar;
	/**
	 * An int flag as sent, not a boolean; VoUserMe.blocked is the same.
	 */
	int blocked;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getBlocked() {
		return blocked;
	}
}
