package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The answer to binding a third-party account: the user it logs in.
 */
public class BindUser {
	/**
	 * Only the me object of the answer is read.
	 */
	VoUserMe me;

	public VoUserMe getMe() {
		return me;
	}
}
