package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.vip.UserInfoActivity;

/**
 * Opens a user's page with what the opener already knows of the user (avatar, name).
 * sendAsFinish: the opener is the chat with that user, so the page's send button goes back to it.
 */
public class UserInfoActivityFactory {
	static final String USER_ID = "userId";
	static final String AVATAR = "avatar";
	static final String USER_NAME = "userName";
	static final String SEND_AS_FINISH = "sendAsFinish";

	/**
	 * avatar and userName go on the intent as given, null included. An intent without
	 * SEND_AS_FINISH reads as false.
	 */
	public static void start(Context context, String userId, String avatar, String userName, boolean sendAsFinish) {
		context.startActivity(new Intent(context, UserInfoActivity.class).putExtra(USER_ID, userId)
				.putExtra(AVATAR, avatar).putExtra(USER_NAME, userName).putExtra(SEND_AS_FINISH, sendAsFinish));
	}

	public static String getUserId(Intent intent) {
		return intent.getStringExtra(USER_ID);
	}

	public static String getAvatar(Intent intent) {
		return intent.getStringExtra(AVATAR);
	}

	public static String getUserName(Intent intent) {
		return intent.getStringExtra(USER_NAME);
	}

	public static boolean getSendAsFinish(Intent intent) {
		return intent.getBooleanExtra(SEND_AS_FINISH, false);
	}
}
