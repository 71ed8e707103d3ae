package com.dormevio.zhiyue.android.model.meta.app;

/**
 * One app of the portal: its id, name, description and icon image id.
 */
public class AppInfo {
	String id;
	String name;
	String desc;
	String icon;

	/**
	 * Values as parsed; this class never changes them.
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}
}
