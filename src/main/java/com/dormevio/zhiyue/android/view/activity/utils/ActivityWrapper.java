/*
 * Wraps an Activity so helper objects can call the usual Activity methods (intent, application,
 * resources, strings, notices, starting activities) by passing each call to the held activity.
 * View lookup and visibility are limited to an optional root ViewGroup. When root is null, lookups
 * search the whole activity and setVisible has nothing to hide.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.utils.Notice;

/**
 * 包装Activity，findViewById在root不为空时只在root内查找
 *
 */
public class ActivityWrapper {

	protected final Activity activity;
	protected final ViewGroup root;
	/**
	 * Starts true and stays true whenever root is null, since only a root can be hidden.
	 */
	protected boolean visible = true;

	public ActivityWrapper(Activity activity, ViewGroup root) {
		this.activity = activity;
		this.root = root;
	}

	protected Activity getActivity() {
		return activity;
	}

	public boolean getVisible() {
		return visible;
	}

	/**
	 * 仅作用在root上
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		// With no root the wrapper reports visible whatever value was requested, so getVisible()
		// after setVisible(false) still returns true.
		if (root != null) {
			this.visible = visible;
			// GONE rather than INVISIBLE, so the hidden root takes no layout space.
			root.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else {
			this.visible = true;
		}
	}

	protected View findViewById(int id) {
		// Searching from root limits matches to its subtree, so an id reused elsewhere in the
		// activity layout is not found.
		return root != null ? root.findViewById(id) : activity.findViewById(id);
	}

	protected Intent getIntent() {
		return getActivity().getIntent();
	}

	protected Application getApplication() {
		return getActivity().getApplication();
	}

	protected Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	protected void startActivity(Intent i) {
		getActivity().startActivity(i);
	}

	protected void notice(String msg) {
		Notice.notice(getActivity(), msg);
	}

	protected void notice(int msgId) {
		Notice.notice(getActivity(), msgId);
	}

	public void setContentView(int layoutResId) {
		getActivity().setContentView(layoutResId);
	}

	protected Resources getResources() {
		return getActivity().getResources();
	}

	protected String getString(int resId) {
		return getActivity().getString(resId);
	}

	public Object getSystemService(String name) {
		return getActivity().getSystemService(name);
	}

}
