package com.dormevio.zhiyue.android.model.meta.app;

import java.util.List;

/**
 * One category of the portal with its apps.
 */
public class PortalAllItem {
	String name;
	List<AppInfo> apps;

	public String getName() {
		return name;
	}

	/**
	 * Returned as held, not copied.
	 */
	public List<AppInfo> getApps() {
		return apps;
	}
}
