package com.dormevio.zhiyue.android.model;

import android.content.res.Resources;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;

/**
 * The data of one app for its screens: each part is kept by a manager over the ZhiyueApi.
 */
public class ZhiyueModel {
	final ZhiyueApi api;
	final PortalAppsManager portalAppsManager;

	public ZhiyueModel(ZhiyueApi api) {
		this.api = api;
		this.portalAppsManager = new PortalAppsManager(api);
	}

	public PortalAppsManager getPortalAppsManager() {
		return portalAppsManager;
	}

	/**
	 * The width of the screen in pixels.
	 */
	public int getMaxWidthPixels() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
