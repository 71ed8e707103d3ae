package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A chat of the current user, as the chat list shows it: with a user or a group (its type), the
 * last message and the count of unread ones. A group the user has not joined is listed too.
 */
public class ChattingTask {

	public enum TaskType {
		/** A chat with one user. */
		USER,
		/** The chat of a group. */
		GROUP
	}

	String id;
	/**
	 * Compared with TaskType ordinals, so reordering TaskType changes what each value means.
	 */
	int type;
	String name;
	String text;
	int count;
	int joined;

	public String getId() {
		return id;
	}

	/**
	 * A TaskType ordinal.
	 */
	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public int getCount() {
		return count;
	}

	public boolean isJoined() {
		// Any non-zero value counts as joined.
		return joined != 0;
	}
}
