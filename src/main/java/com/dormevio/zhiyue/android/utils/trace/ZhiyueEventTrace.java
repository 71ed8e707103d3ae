/*
 * Every method only writes one debug line under TAG, naming the event followed by its text. None
 * of the Context arguments are read.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * Stand-in for the app's event tracing (an analytics service, not rebuilt): each event is written
 * to the log.
 */
public class ZhiyueEventTrace {
	/**
	 * Tag shared by every log line of this class.
	 */
	static final String TAG = "ZhiyueEventTrace";

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void startException(Context context, String message) {
		Log.d(TAG, "startException " + message);
	}

	public static void startupSuccess(Context context, String message) {
		Log.d(TAG, "startupSuccess " + message);
	}

	public static void foundArticleMakeException(String articleId, Exception e) {
		// The exception is appended through its toString, so the log line shows its class and
		// message but no stack trace.
		Log.d(TAG, "foundArticleMakeException " + articleId + " " + e);
	}

	public static void foundDraftRetryEvent(Context context, String text) {
		Log.d(TAG, "foundDraftRetryEvent " + text);
	}

	public static void foundDraftFailedEvent(Context context, String reason) {
		Log.d(TAG, "foundDraftFailedEvent " + reason);
	}

	public static void foundDraftSuccessEvent(Context context, String text) {
		Log.d(TAG, "foundDraftSuccessEvent " + text);
	}
}
