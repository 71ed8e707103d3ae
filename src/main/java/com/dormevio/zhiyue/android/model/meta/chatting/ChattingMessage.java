package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A message of a chat between two users.
 */
public class ChattingMessage {
	String id;
	String from;
	String fromName;
	String text;
	long time;

	public String getFrom() {
		return from;
	}

	public String getFromName() {
		return fromName;
	}

	public String getText() {
		return text;
	}
}
