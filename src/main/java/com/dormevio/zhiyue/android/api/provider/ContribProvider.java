package com.dormevio.zhiyue.android.api.provider;

/**
 * The community's posts, by the kind of list.
 */
public class ContribProvider {

	public enum ContribType {
		/** The posts one user wrote. */
		CONTRIB_BY_USER
	}
}
