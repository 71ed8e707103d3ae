package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;

/**
 * Opens a chat: with a user (the user's id) or of a group (its id), as the task type (a
 * ChattingTask.TaskType ordinal) says.
 */
public class ChattingActivityFactory {
	/**
	 * These keys are shared by startChatting and the getters, so ChattingActivity only reads what
	 * was put here.
	 */
	static final String NAME = "name";
	static final String TASK_ID = "taskId";
	static final String TASK_TYPE = "taskType";

	public static void startChatting(Context context, String name, String taskId, int taskType) {
		context.startActivity(new Intent(context, ChattingActivity.class).putExtra(NAME, name)
				.putExtra(TASK_ID, taskId).putExtra(TASK_TYPE, taskType));
	}

	/**
	 * The chat with a user.
	 */
	public static void startChatting(Context context, String userName, String userId) {
		// In a chat with a user, the user's id serves as the task id.
		startChatting(context, userName, userId, ChattingTask.TaskType.USER.ordinal());
	}

	public static String getName(Intent intent) {
		return intent.getStringExtra(NAME);
	}

	public static String getTaskId(Intent intent) {
		return intent.getStringExtra(TASK_ID);
	}

	public static int getTaskType(Intent intent) {
		// A missing type reads 0, the ordinal of the first TaskType constant.
		return intent.getIntExtra(TASK_TYPE, 0);
	}
}
