/*
 * Keeps at most one Notice group per show type. Each push's numeric type is mapped to a NoticeType
 * and then to a ShowType, and that ShowType is the map key.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.Notice.ShowType;

import java.util.Collection;
import java.util.HashMap;

public class NoticeManager {
	HashMap<ShowType, Notice> noticeHashMap = new HashMap<Notice.ShowType, Notice>(ShowType.MAX.ordinal());
	
	public Notice get(PushVO push) {
		int type = push.getType();
		// Uses the push type as an index into NoticeType's declared order.
		NoticeType noticeType = NoticeType.values()[type];
		ShowType showType = getNoticeShowType(noticeType);
		assert(showType != null);
		return noticeHashMap.get(showType);
	}
	/**
	 * Creates the group on first use and then appends to it; MessageNotifyServiceImpl merges and
	 * formats the group this returns.
	 */
	public Notice add(PushVO push, int noticeId) {
		int type = push.getType();
		NoticeType noticeType = NoticeType.values()[type];
		ShowType showType = getNoticeShowType(noticeType);
		assert(showType != null);
		Notice n = noticeHashMap.get(showType);
		if (n == null) {
			n = new Notice(showType);
			noticeHashMap.put(showType, n);
		}
		n.add(new NoticeMeta(noticeId, push));
		return n;
	}
	
	public void clear() {
		Collection<Notice> values = noticeHashMap.values();
		for (Notice n : values) {
			n.clear();
		}
		noticeHashMap.clear();
	}
	
	public void clearExcept() {
		
	}
	
	/**
	 * Maps ARTICLE, CHATTING, SYSTEM_MESSAGE, SYSTEM_COMMENT_REPLY and CONTRIB, with
	 * SYSTEM_COMMENT_REPLY and CONTRIB sharing COMMENT_REPLY; any other type returns null.
	 */
	public static ShowType getNoticeShowType(NoticeType type) {
		ShowType showType = null;
		switch (type) {
		case ARTICLE:
			showType = ShowType.ARTICLE;
			break;
		case CHATTING:
			showType = ShowType.NEW_MESSAGE;
			break;
		case SYSTEM_MESSAGE:
			showType = ShowType.SYSTEM_MESSAGE;
			break;
		case SYSTEM_COMMENT_REPLY:
		case CONTRIB:
			showType = ShowType.COMMENT_REPLY;
			break;
		}
		return showType;
	}
}
