package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.InternalBrowserActivity;

/**
 * Opens a page in the in-app browser. A page given the device's cookie is a page of the app's
 * server that knows this device's user (a site's sign-in); started for a result, the browser
 * answers how such a page ended.
 */
public class InternalBrowserFactory {
	static final String TITLE = "title";
	static final String URL = "url";
	static final String NEED_COOKIE = "needCookie";
	static final String ZOOM = "zoom";
	static final String USER_AGENT = "userAgent";
	static final String JAVA_SCRIPT = "javaScript";

	/**
	 * userAgent: null for the browser's own.
	 */
	public static void start(Activity activity, String title, String url, boolean needCookie, boolean zoom,
			String userAgent, boolean javaScript) {
		activity.startActivity(buildIntent(activity, title, url, needCookie, zoom, userAgent, javaScript));
	}

	public static void startForResult(Activity activity, String title, String url, int requestCode,
			boolean needCookie) {
		// A page started for a result always runs JavaScript, has zoom off, and uses the browser's
		// own user agent.
		activity.startActivityForResult(buildIntent(activity, title, url, needCookie, false, null, true),
				requestCode);
	}

	static Intent buildIntent(Activity activity, String title, String url, boolean needCookie, boolean zoom,
			String userAgent, boolean javaScript) {
		// A null userAgent is still put, so getUserAgent returns null for it.
		return new Intent(activity, InternalBrowserActivity.class).putExtra(TITLE, title).putExtra(URL, url)
				.putExtra(NEED_COOKIE, needCookie).putExtra(ZOOM, zoom).putExtra(USER_AGENT, userAgent)
				.putExtra(JAVA_SCRIPT, javaScript);
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static String getUrl(Intent intent) {
		return intent.getStringExtra(URL);
	}

	public static boolean isNeedCookie(Intent intent) {
		return intent.getBooleanExtra(NEED_COOKIE, false);
	}

	public static boolean isZoom(Intent intent) {
		return intent.getBooleanExtra(ZOOM, false);
	}

	public static String getUserAgent(Intent intent) {
		return intent.getStringExtra(USER_AGENT);
	}

	public static boolean isJavaScript(Intent intent) {
		// JavaScript defaults to on when the extra is absent, unlike the other flags, which
		// default to false.
		return intent.getBooleanExtra(JAVA_SCRIPT, true);
	}
}
