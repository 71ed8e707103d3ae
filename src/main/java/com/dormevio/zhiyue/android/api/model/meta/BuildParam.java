package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The build of an app: its name, navigation flags and share keys.
 */
public class BuildParam {
	String name;
	/**
	 * Same names as the nav and fixNav flags that ZhiyueModel passes on to queryUser.
	 */
	boolean nav;
	boolean fixNav;
	String wxKey;
	String qqKey;

	public String getName() {
		return name;
	}

	public boolean isNav() {
		return nav;
	}

	public boolean isFixNav() {
		return fixNav;
	}

	public String getWxKey() {
		return wxKey;
	}

	public String getQqKey() {
		return qqKey;
	}
}
