package com.dormevio.zhiyue.android.utils;

import android.app.Activity;

/**
 * The app's resources in the theme of a screen; the app has one theme, so a resource stands as
 * it is.
 */
public class ThemeUtils {

	public static int themingResInFrame(Activity activity, int resId) {
		return resId;
	}
}
