package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A chat; its type says with whom (the chat screen gets the type's ordinal).
 */
public class ChattingTask {

	public enum TaskType {
		/** A chat with one user. */
		USER
	}
}
