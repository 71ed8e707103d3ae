package com.dormevio.zhiyue.android.model.meta.push;

/**
 * A push message: its type (a NoticeType ordinal; -1 for merged comment replies of mixed types),
 * the app it is for (pid), its text, the chat it belongs to (taskid; null for merged messages of
 * several chats), the article (aid) and, once fetched, the article's JSON, and the message id
 * (qmid; 0 for none).
 */
public class PushVO {
	/**
	 * -1 is outside NoticeType's range, so NoticeType.getNoticeType gives null for merged replies.
	 */
	int type;
	String pid;
	String msg;
	String taskid;
	long aid;
	long qmid;
	String articleContent;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPid() {
		return pid;
	}

	public String getMsg() {
		return msg;
	}

	public String getTaskid() {
		return taskid;
	}

	/**
	 * Set to null when pushes of several chats are merged.
	 */
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public long getAid() {
		return aid;
	}

	public long getQmid() {
		return qmid;
	}

	public String getArticleContent() {
		return articleContent;
	}

	/**
	 * Filled once the article's JSON is fetched; null before that.
	 */
	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}
}
