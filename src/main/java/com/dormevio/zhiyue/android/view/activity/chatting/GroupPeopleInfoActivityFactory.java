package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the members of a group (GroupPeopleInfoActivity) with the group's id and name.
 */
public class GroupPeopleInfoActivityFactory {
	/**
	 * The getters read the group's id and name back from the extras under these keys.
	 */
	static final String GROUP_ID = "groupId";
	static final String GROUP_NAME = "groupName";

	public static void start(Context context, String groupId, String groupName) {
		GroupPeopleInfoActivity.start(context, groupId, groupName);
	}

	public static String getGroupId(Intent intent) {
		return intent.getStringExtra(GROUP_ID);
	}

	public static String getGroupName(Intent intent) {
		return intent.getStringExtra(GROUP_NAME);
	}
}
