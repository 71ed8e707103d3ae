package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

/**
 * A push and the id of the notification it was posted under.
 */
public class NoticeMeta {
	/**
	 * The id the notification was posted under, needed to replace or cancel it.
	 */
	final int noticeId;
	final PushVO push;

	public NoticeMeta(int noticeId, PushVO push) {
		this.noticeId = noticeId;
		this.push = push;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public PushVO getPush() {
		return push;
	}
}
