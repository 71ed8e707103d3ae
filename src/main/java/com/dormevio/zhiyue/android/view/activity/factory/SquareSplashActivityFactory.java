/*
 * Starts SquareSplashActivity with the sub-app id under APP_ID and reads it back. The key is
 * package-visible, so SplashActivityFactory writes the same one.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.SquareSplashActivity;

/**
 * Opens the splash of a sub-app chosen on the portal.
 */
public class SquareSplashActivityFactory {
	static final String APP_ID = "appId";

	public static void start(Context context, String appId) {
		context.startActivity(new Intent(context, SquareSplashActivity.class).putExtra(APP_ID, appId));
	}

	public static String getAppId(Intent intent) {
		return intent.getStringExtra(APP_ID);
	}
}
