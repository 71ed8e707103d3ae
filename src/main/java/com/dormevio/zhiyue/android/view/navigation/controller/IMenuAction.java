package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * What the app's menu opens.
 */
public interface IMenuAction {
	/**
	 * The feed of a clip, or of a system column that is a feed.
	 */
	void gotoClip(ClipMeta clip);

	/**
	 * The service catalogue.
	 */
	void gotoSp();

	/**
	 * The login screen.
	 */
	void gotoLogin();

	/**
	 * Logs the user out.
	 */
	void logout();

	/**
	 * The order types, each opening the user's orders of that type.
	 */
	void gotoOrderTypes();

	/**
	 * Publishing an order: its type first.
	 */
	void gotoOrderPublish();

	/**
	 * The account centre.
	 */
	void gotoVipCenter();

	/**
	 * Binding a phone to the user.
	 */
	void gotoBindPhone();

	/**
	 * The community of a navigation entry (a contrib column).
	 */
	void gotoCommunity(ClipMeta clip);

	/**
	 * The share dialog of the app.
	 */
	void shareApp();

	/**
	 * Posting an article, after logging in.
	 */
	void gotoTougao();

	/**
	 * The user's chats (a guest logs in first).
	 */
	void gotoChatting();

	/**
	 * The user's orders: those placed, those received, the liked shops.
	 */
	void gotoMyOrders();

	/**
	 * The shops (orders) of an order column.
	 */
	void gotoShops(ClipMeta clip);
}
