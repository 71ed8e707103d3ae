/*
 * Builds the sliding menu for an activity. A MenuAdapterContext gathers the activity, its menu
 * actions, an image fetcher, the inflater, the icons, the icon size and the app's model.
 * MainMenuController turns that context into a view, which a new SlidingMenu holds; the controller
 * is kept for getMenuController.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Puts the current app's menu on a screen as its sliding menu.
 */
public class MenuSetter {
	final Activity activity;
	MainMenuController menuController;

	public MenuSetter(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		MenuAdapterContext context = new MenuAdapterContext();
		context.setContext(activity);
		context.setMenuAction(new MenuAction(activity));
		context.setImageFetcher(application.createScopedImageFetcher());
		context.setInflater(activity.getLayoutInflater());
		// The icons go to ItemImgResIds in this fixed order.
		context.setImgResIds(new ItemImgResIds(R.drawable.menu_feed, R.drawable.menu_liked, R.drawable.menu_discuss,
				R.drawable.menu_chatting, R.drawable.menu_post, R.drawable.menu_qr, R.drawable.menu_order));
		// The icons are square: one dimension gives both sides.
		int size = application.getSystemManager().getDimensionPixelSize(R.dimen.menu_item_img_size);
		context.setImgSize(new ItemSize(size, size));
		context.setAppCountsManager(zhiyueModel.getAppCountsManager());
		context.setZhiyueModel(zhiyueModel);
		menuController = new MainMenuController(context);
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMenu(menuController.getView());
		// The menu gets its view before it is attached to the activity, and the controller gets
		// the menu only after both steps.
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		menuController.setSlidingMenu(menu);
		return menu;
	}

	/**
	 * The menu initSlidingMenu made.
	 */
	public MainMenuController getMenuController() {
		// Null until initSlidingMenu runs; each later call replaces it with a new controller.
		return menuController;
	}
}
