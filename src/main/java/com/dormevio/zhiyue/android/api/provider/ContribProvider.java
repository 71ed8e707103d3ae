package com.dormevio.zhiyue.android.api.provider;

/**
 * The community's posts, by the kind of list.
 */
public class ContribProvider {

	/**
	 * Code that switches over this must handle ALL_MESSAGE and BLACK_LIST apart from the post
	 * lists.
	 */
	public enum ContribType {
		/** The posts one user wrote. */
		CONTRIB_BY_USER,
		/** All the community's posts. */
		ALL,
		/** The posts the current user wrote. */
		MINE,
		/** Not a list of posts: the news on the user's posts. */
		ALL_MESSAGE,
		/** Not a list of posts: the users the user blocks. */
		BLACK_LIST
	}
}
