package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * Pushes a count to the badges registered in the application for its type: the failed drafts, or
 * the new messages of the badge counts.
 */
public class BadgeRequestFactory {

	public enum Type {
		draft, counts
	}

	/**
	 * The application context must be a ZhiyueApplication, or the cast throws.
	 */
	public static void sendBadge(Context context, int count, Type type) {
		((ZhiyueApplication) context.getApplicationContext()).updateBadge(type, count);
	}
}
