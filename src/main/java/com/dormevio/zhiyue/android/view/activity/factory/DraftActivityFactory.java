package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.admin.DraftActivity;

/**
 * Opens the draft box, optionally on a draft (by its post time), and names the broadcast that
 * tells an open box its drafts changed.
 */
public class DraftActivityFactory {
	public static final String ACTION_DRAFT_UPDATE = "com.dormevio.zhiyue.android.DRAFT_UPDATE";
	static final String DRAFT_TIME = "draftTime";

	public static void start(Activity activity) {
		// A post time of 0 means no draft to open.
		start(activity, 0);
	}

	public static void start(Context context, long postTime) {
		context.startActivity(new Intent(context, DraftActivity.class).putExtra(DRAFT_TIME, postTime));
	}

	/**
	 * The post time of the draft to open; 0 for none.
	 */
	public static long getDraftTime(Intent intent) {
		return intent.getLongExtra(DRAFT_TIME, 0);
	}

	/**
	 * The broadcast carries only the action, so receivers must register for ACTION_DRAFT_UPDATE to
	 * hear it.
	 */
	public static Intent buildReceiverIntent() {
		return new Intent(ACTION_DRAFT_UPDATE);
	}
}
