package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * The app's splash, its time in seconds, title image and headlines as the server sends them.
 */
public class AppResourceBvo {
	String naviTitleImg;
	String splash;
	int splashTime;
	/**
	 * The server's headlines; AppResource holds them built, as headLines.
	 */
	List<HeadLineBvo> hl;

	public String getNaviTitleImg() {
		return naviTitleImg;
	}

	public String getSplash() {
		return splash;
	}

	public int getSplashTime() {
		return splashTime;
	}

	public List<HeadLineBvo> getHl() {
		return hl;
	}
}
