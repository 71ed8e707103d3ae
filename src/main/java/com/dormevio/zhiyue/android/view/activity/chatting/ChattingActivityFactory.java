package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;

/**
 * Opens the chat with a user. The task type is a ChattingTask.TaskType ordinal; the chat screen as
 * it stands knows chats with a user (USER) only.
 */
public class ChattingActivityFactory {
	static final String USER_NAME = "userName";
	static final String USER_ID = "userId";

	public static void startChatting(Context context, String userName, String userId, int taskType) {
		context.startActivity(new Intent(context, ChattingActivity.class).putExtra(USER_NAME, userName)
				.putExtra(USER_ID, userId));
	}

	/**
	 * The chat with a user.
	 */
	public static void startChatting(Context context, String userName, String userId) {
		startChatting(context, userName, userId, ChattingTask.TaskType.USER.ordinal());
	}

	public static String getUserName(Intent intent) {
		return intent.getStringExtra(USER_NAME);
	}

	public static String getUserId(Intent intent) {
		return intent.getStringExtra(USER_ID);
	}
}
