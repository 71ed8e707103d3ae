/*
 * Launches GroupInfoActivity and reads its launch data back out of the Intent, using two
 * independent shapes. The Activity overloads store a whole GroupMeta as one serializable Bundle
 * entry, which only getGroupMeta reads. The Context overloads go through buildIntent and store
 * separate string extras, read by getGroupId, getAvatar and getGroupName. Writers and readers
 * share the same private keys, so both sides stay in step.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class GroupInfoActivityFactory {

	private static final String GROUPMETA = "groupmeta";
	private static final String GROUPID = "gruopId";
	private static final String AVATAR = "avatar";
	private static final String GROUPNAME = "groupname";
	private static final String GROUPJOINED = "groupjoined";

	/**
	 * @param requestCode
	 *            设置为大于0，此时活动结束时传递数据
	 */
	public static void startForResult(Activity src, GroupMeta groupMeta,
			int requestCode) {
		Intent intent = new Intent(src, GroupInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(GROUPMETA, groupMeta);
		intent.putExtras(bundle);
		// The result comes back to src.onActivityResult with this requestCode.
		src.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity src, GroupMeta groupMeta) {
		Intent intent = new Intent(src, GroupInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(GROUPMETA, groupMeta);
		intent.putExtras(bundle);
		src.startActivity(intent);
	}

	public static GroupMeta getGroupMeta(Intent intent) {
		Bundle bundle = intent.getExtras();
		// getExtras is null when no extras were put on the Intent, so a GroupMeta can only come
		// from the Activity overloads.
		if (bundle == null)
			return null;
		return (GroupMeta) bundle.getSerializable(GROUPMETA);
	}

	public static void start(Context current, String groupId, String avatar,
			String groupName) {
		// A null Intent means the group id was blank, so the user gets a notice instead of a
		// launch.
		Intent intent = buildIntent(current, groupId, avatar, groupName);
		if (intent != null) {
			current.startActivity(intent);
		} else
			Notice.notice(current, "未知用户");
	}

	public static void start(Context current, String groupId) {
		// Empty strings count as blank, so buildIntent adds neither avatar nor name and the target
		// reads null for both.
		String groupName = "";
		String avatar = "";
		Intent intent = buildIntent(current, groupId, avatar, groupName);
		if (intent != null) {
			current.startActivity(intent);
		} else
			Notice.notice(current, "未知用户");
	}

	public static void start(Context current, String groupId, String avatar,
			String groupName, boolean groupJoined) {
		Intent intent = buildIntent(current, groupId, avatar, groupName,
				groupJoined);
		if (intent != null) {
			current.startActivity(intent);
		} else
			Notice.notice(current, "未知用户");
	}

	public static String getAvatar(Intent intent) {
		return intent.getStringExtra(AVATAR);
	}

	public static String getGroupName(Intent intent) {
		return intent.getStringExtra(GROUPNAME);
	}

	public static String getGroupId(Intent intent) {
		return intent.getStringExtra(GROUPID);
	}

	public static boolean hasGroupJoined(Intent intent) {
		// Tells an absent flag apart from false, since getGroupJoined returns false in both cases;
		// only the five-argument start sets it.
		return intent.hasExtra(GROUPJOINED);
	}

	public static boolean getGroupJoined(Intent intent) {
		return intent.getBooleanExtra(GROUPJOINED, false);
	}

	private static Intent buildIntent(Context current, String groupId,
			String avatar, String groupName) {
		// A blank id yields null, which each Context start overload turns into a notice.
		if (StringUtils.isBlank(groupId))
			return null;

		Intent ret = new Intent(current, GroupInfoActivity.class);
		ret.putExtra(GROUPID, groupId);
		// Blank values are left out rather than stored, so getAvatar and getGroupName return null
		// for them.
		if (StringUtils.isNotBlank(avatar))
			ret.putExtra(AVATAR, avatar);
		if (StringUtils.isNotBlank(groupName))
			ret.putExtra(GROUPNAME, groupName);

		return ret;
	}

	private static Intent buildIntent(Context current, String groupId,
			String avatar, String groupName, boolean groupJoined) {
		Intent ret = buildIntent(current, groupId, avatar, groupName);
		// The flag is added only when the base Intent exists; a blank group id still gives null
		// here.
		if (ret != null)
			ret.putExtra(GROUPJOINED, groupJoined);
		return ret;
	}
}
