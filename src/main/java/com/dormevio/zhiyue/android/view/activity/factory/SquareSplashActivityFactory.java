package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the splash of a sub-app chosen on the portal.
 */
public class SquareSplashActivityFactory {
	static final String APP_ID = "appId";
	static final String SPLASH = "com.dormevio.zhiyue.android.view.activity.SquareSplashActivity";

	public static void start(Context context, String appId) {
		Intent intent = new Intent().setClassName(context, SPLASH);
		intent.putExtra(APP_ID, appId);
		context.startActivity(intent);
	}
}
