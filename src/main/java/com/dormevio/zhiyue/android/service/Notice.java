/*
 * Groups the notices shown under one show type and turns them into a single notification.
 * megerToPush picks or merges the push payload, and formatMessage builds the text, switching to a
 * count when there is more than one notice. Entries keep arrival order, so the last entry is
 * always the newest.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Notice {
	/**
	 * NoticeManager uses the ordinal of MAX as its map's initial capacity.
	 */
	public enum ShowType {
		ARTICLE,
		NEW_MESSAGE,
		COMMENT_REPLY,
		SYSTEM_MESSAGE,
		MAX
	}
	final ShowType showType;
	final List<NoticeMeta> notices;
	public Notice(ShowType showType) {
		notices = new ArrayList<NoticeMeta>();
		this.showType = showType;
	}
	
	public ShowType getShowType() {
		return showType;
	}
	
	public void add(NoticeMeta notice) {
		notices.add(notice);
	}
	
	public void clear() {
		notices.clear();
	}
	
	/**
	 * Returns null for an empty group, the only push for a group of one, and a merge specific to
	 * the show type for two or more.
	 */
	public PushVO megerToPush() {
		PushVO vo = null;
		int size = notices.size();
		switch (size) {
		case 0:
			vo = null;
			break;
		case 1:
			vo = notices.get(0).getPush();
			break;
		default:
			vo = megerMultiNotice();
		}
		return vo;
	}
	
	/**
	 * Returns -1 for an empty group, the same value MessageNotifyServiceImpl treats as having no
	 * previous notification.
	 */
	public int getLastNoticeId() {
		return notices.size() >= 1 ? notices.get(notices.size() - 1).getNoticeId() : -1;
	}
	
	public int getPreNoticeId() {
		return notices.size() >= 2 ? notices.get(notices.size() - 2).getNoticeId() : -1;
	}
	
	
	public String formatMessage() {
		if (notices != null)
			switch (showType) {
			case ARTICLE:
				return formatArticle();
			case NEW_MESSAGE:
				return formatNewMessage();
			case COMMENT_REPLY:
				return formatCommentReply();
			case SYSTEM_MESSAGE:
				return formatSystemMessage();
			}
		return null;
	}
	
	private PushVO megerMultiNotice() {
		PushVO vo = null;
		switch (showType) {
		case ARTICLE:
			vo = megerArticle();
			break;
		case NEW_MESSAGE:
			vo = megerNewMessage();
			break;
		case COMMENT_REPLY:
			vo = megerCommentReply();
			break;
		case SYSTEM_MESSAGE:
			vo = megerSystemMessage();
			break;
		}
		return vo;
	}
	
	private PushVO megerArticle() {
		assert(false);	// 不同文章Notice不应该
		return notices.get(notices.size() - 1).getPush();
	}
	
	private PushVO megerSystemMessage() {
		assert(notices.size() > 1);
		return notices.get(notices.size() - 1).getPush();
	}
	
	/**
	 * Changes the newest push in place: if any entry's type differs from its type, its type
	 * becomes -1. Example: two pushes of the same type keep that type, while a comment-reply push
	 * and a contrib push give -1.
	 */
	private PushVO megerCommentReply() {
		assert(notices.size() > 1);
		PushVO lastPush = notices.get(notices.size() - 1).getPush();
		int type = lastPush.getType();
		for (NoticeMeta notice : notices) {
			if (type != notice.getPush().getType()) {
				lastPush.setType(-1);
				break;
			}
		}
		return lastPush;
	}
	
	/**
	 * Keeps the newest push's taskid only when every entry shares it; otherwise that push's taskid
	 * is set to null.
	 */
	private PushVO megerNewMessage() {
		assert(notices.size() > 1);
		PushVO lastPush = notices.get(notices.size() - 1).getPush();
		String taskid = lastPush.getTaskid();
		for (NoticeMeta notice : notices) {
			if (!StringUtils.equals(taskid, notice.getPush().getTaskid())) {
				lastPush.setTaskid(null);
				break;
			}
		}
		return lastPush;
	}
	
	/**
	 * More than one entry gives the count form, so three entries give the text with 3; a single
	 * entry gives the fixed text.
	 */
	private String formatSystemMessage() {
		return notices.size() > 1 ? "你有" + notices.size() + "条新的系统通知" 
				: "你有新的系统通知";
	}
	
	private String formatCommentReply() {
		return notices.size() > 1 ? "你有" + notices.size() + "条新的评论回复" 
				: "你有新的评论回复";
	}
	
	private String formatArticle() {
		assert(notices.size() == 1);
		NoticeMeta noticeMeta = notices.get(0);
		return noticeMeta.getPush().getMsg();
	}
	
	/**
	 * A single message shows its own text; more than one shows the count text.
	 */
	private String formatNewMessage() {
		String s = null;
		if (notices.size() > 1) {
			s = "你有" + notices.size() + "条新消息";
		}
		else {
			NoticeMeta noticeMeta = notices.get(0);
			s = noticeMeta.getPush().getMsg();
		}
		return s;
	}
}
