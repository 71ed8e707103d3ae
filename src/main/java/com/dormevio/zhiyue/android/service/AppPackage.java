package com.dormevio.zhiyue.android.service;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * The app the notices are shown for: its name (their title) and the context they are posted from.
 */
public class AppPackage {
	final ZhiyueApplication application;

	public AppPackage(ZhiyueApplication application) {
		this.application = application;
	}

	public String getAppName() {
		return application.getAppChName();
	}

	public Context getContext() {
		// The application context, which lives with the process rather than with a screen.
		return application;
	}
}
