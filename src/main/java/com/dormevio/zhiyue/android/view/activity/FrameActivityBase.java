package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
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
		// menu stays null until this runs, so any code that touches menu must run after it.
		menu = new MenuSetter(this).initSlidingMenu();
	}

	/**
	 * Puts the app's menu on this screen; with fullScreenTouch false it is dragged open from the
	 * screen's edge only (touch mode 0), as the screens that set setTouchModeAbove(0) have it.
	 */
	public void initSlidingMenu(boolean fullScreenTouch) {
		// The plain setup runs first so that menu exists before its touch mode is changed.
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

	/**
	 * The login the menu asked for before posting: logged in, the post screen opens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the menu's login-before-posting request is handled here; other request codes are
		// left alone.
		if (requestCode == MenuAction.REQUEST_CODE_TOUGAO_LOGIN) {
			TougaoActivity.onBindSnsActivityResult(this, resultCode, new MenuAction(this));
		}
	}
}
