package com.dormevio.zhiyue.android.service;

/**
 * The kinds of push message; a push's type is the ordinal.
 */
public enum NoticeType {
	/**
	 * The order is the push type. Reordering or inserting values changes what every type means.
	 */
	ARTICLE, CHATTING, SYSTEM_MESSAGE, SYSTEM_COMMENT_REPLY, CONTRIB, GROUP_CHATTING_MESSAGE, BAN;

	/**
	 * Null for a type out of range.
	 */
	public static NoticeType getNoticeType(int type) {
		return type >= 0 && type < values().length ? values()[type] : null;
	}
}
