package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The logic of a screen, kept apart from its activity, which hands it its lifecycle. Without a
 * root it owns the whole screen (its menu and its closing); with one it is a part inside a host
 * screen.
 */
public abstract class ActivityController extends ActivityWrapper {

	public ActivityController(Activity activity, ViewGroup root) {
		super(activity, root);
	}

	/**
	 * False when the screen cannot be shown.
	 */
	public abstract boolean onCreate(Bundle savedInstanceState, Object inputArgs);

	public abstract void onResume(Object inputArgs, boolean fromCache);

	public abstract void onSaveInstanceState(Bundle outState);

	public abstract void onDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Called as the host activity finishes.
	 */
	public abstract void finish();

	public abstract boolean isCreated();

	/**
	 * Only a controller without a root gets the sliding menu.
	 */
	public boolean isNeedSlideMenu() {
		return root == null;
	}

	/**
	 * Only a controller without a root closes the activity; a part leaves that to its host.
	 */
	public boolean isNeedFinish() {
		return root == null;
	}
}
