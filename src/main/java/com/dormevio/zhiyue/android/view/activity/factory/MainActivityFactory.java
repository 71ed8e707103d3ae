/*
 * Builds the intent that opens MainFrameActivity and reads its extras back. The MainMeta travels
 * serialized under META, with the remote flag and an optional push string beside it. Both starters
 * pass a null push, so only callers of buildIntent hand one over.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/**
 * Opens the main frame on the feed a MainMeta names, from the server first when remote; a push
 * message handed with it is processed by the frame.
 */
public class MainActivityFactory {
	/**
	 * The getters read the same constants the builder writes, so the keys stay in step on both
	 * sides.
	 */
	static final String META = "mainMeta";
	static final String REMOTE = "remote";
	static final String PUSH = "push";

	public static Intent buildIntent(Context context, MainMeta meta, boolean remote, String push) {
		return new Intent(context, MainFrameActivity.class).putExtra(META, meta).putExtra(REMOTE, remote)
				.putExtra(PUSH, push);
	}

	public static void startMainFrameNotOnlyPush(Context context, MainMeta meta, boolean remote) {
		context.startActivity(buildIntent(context, meta, remote, null));
	}

	public static void startMainFrameForResult(Activity activity, MainMeta meta, boolean remote,
			int requestCode) {
		activity.startActivityForResult(buildIntent(activity, meta, remote, null), requestCode);
	}

	/**
	 * Casts the Serializable extra and returns null when none was put.
	 */
	public static MainMeta getMainMeta(Intent intent) {
		return (MainMeta) intent.getSerializableExtra(META);
	}

	/**
	 * False when the extra is absent, so an intent without it reads as not remote.
	 */
	public static boolean isRemote(Intent intent) {
		return intent.getBooleanExtra(REMOTE, false);
	}

	/**
	 * Null when absent or when a starter passed none, which MainFrameActivity takes as no push to
	 * process.
	 */
	public static String getPush(Intent intent) {
		return intent.getStringExtra(PUSH);
	}
}
