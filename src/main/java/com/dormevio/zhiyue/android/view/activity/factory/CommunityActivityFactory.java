package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;

/**
 * Opens the community's posts of a kind (for a user's: the user's id) under a title: remote loads
 * them from the server even when loaded before, filter offers the community's filter. The screen
 * always has its back button.
 */
public class CommunityActivityFactory {
	static final String TITLE = "title";
	static final String USER_ID = "userId";
	static final String TYPE = "type";
	static final String REMOTE = "remote";
	static final String FILTER = "filter";

	/**
	 * back and main are not put on the intent, so the opened screen cannot read them.
	 */
	public static void start(Activity activity, String title, boolean back, boolean main, boolean remote,
			String userId, ContribProvider.ContribType type, boolean filter) {
		activity.startActivity(new Intent(activity, CommunityActivity.class).putExtra(TITLE, title)
				.putExtra(USER_ID, userId).putExtra(TYPE, type).putExtra(REMOTE, remote).putExtra(FILTER, filter));
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static String getUserId(Intent intent) {
		return intent.getStringExtra(USER_ID);
	}

	public static ContribProvider.ContribType getType(Intent intent) {
		// The type travels as a Serializable. It is null when the intent carries no TYPE.
		return (ContribProvider.ContribType) intent.getSerializableExtra(TYPE);
	}

	public static boolean isRemote(Intent intent) {
		// Absent flags read as false: no forced server load and no filter.
		return intent.getBooleanExtra(REMOTE, false);
	}

	public static boolean hasFilter(Intent intent) {
		return intent.getBooleanExtra(FILTER, false);
	}
}
