/*
 * Copies the Meta's title and user id into the intent for VipInfoFollowsActivity and reads each
 * back by the same key. Both getters return null when their extra is missing.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.vip.VipInfoFollowsActivity;

/**
 * Opens the list of what a user follows, under a title.
 */
public class VipInfoFollowsActivityFactory {
	static final String TITLE = "title";
	static final String USER_ID = "userId";

	/**
	 * meta must not be null, since its fields are read at once when the intent is built.
	 */
	public static void start(Context context, VipInfoFollowsActivity.Meta meta) {
		context.startActivity(new Intent(context, VipInfoFollowsActivity.class).putExtra(TITLE, meta.title)
				.putExtra(USER_ID, meta.userId));
	}

	public static String getUserId(Intent intent) {
		return intent.getStringExtra(USER_ID);
	}

	public static String getArgTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}
}
