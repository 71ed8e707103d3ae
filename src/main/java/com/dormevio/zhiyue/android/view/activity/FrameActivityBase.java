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

	/**
	 * Puts the app's menu on this screen; with fullScreenTouch false it is dragged open from the
	 * screen's edge only (touch mode 0), as the screens that set setTouchModeAbove(0) have it.
	 */
	public void initSlidingMenu(boolean fullScreenTouch) {
		initSlidingMenu();
		if (!fullScreenTouch) {
			menu.setTouchModeAbove(0);
		}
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
