package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.slidingmenu.lib.SlidingMenu;

/**
 * The base of the app's screens.
 */
public class FrameActivityBase extends Activity {
	protected SlidingMenu menu;

	/**
	 * Puts the app's menu on this screen; call it after setContentView.
	 */
	public void initSlidingMenu() {
		menu = new MenuSetter(this).initSlidingMenu();
	}

	public Activity getActivity() {
		return this;
	}

	public void notice(String message) {
		Notice.notice(this, message);
	}

	public void notice(int resId) {
		Notice.notice(this, resId);
	}
}
