package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * The orders the current user placed and received.
 */
public class OrderPlacedListManager {
	final ZhiyueApi api;
	final UserManager userManager;
	final UserSettings userSettings;

	public OrderPlacedListManager(ZhiyueApi api, UserManager userManager, UserSettings userSettings) {
		this.api = api;
		this.userManager = userManager;
		this.userSettings = userSettings;
	}

	/**
	 * Nothing of the user's placed and received orders is kept here yet.
	 */
	public void clear() {
	}
}
