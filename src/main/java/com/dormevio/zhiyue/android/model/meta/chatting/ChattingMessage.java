package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A message of a chat with a user or of a group.
 */
public class ChattingMessage {
	/**
	 * Values as parsed; this class never changes them.
	 */
	String id;
	String fromName;
	String text;

	public String getId() {
		return id;
	}

	public String getFromName() {
		return fromName;
	}

	public String getText() {
		return text;
	}
}
