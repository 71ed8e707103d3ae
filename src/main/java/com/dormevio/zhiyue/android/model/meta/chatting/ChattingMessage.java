package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A message of a chat between two users.
 */
public class ChattingMessage {
	String fromName;
	String text;

	public String getFromName() {
		return fromName;
	}

	public String getText() {
		return text;
	}
}
