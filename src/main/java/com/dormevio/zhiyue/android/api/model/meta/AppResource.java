/*
 * A mutable holder for the startup look: splash image, its display time, navigation title image
 * and headline list. The setters store values without checks, so any field may be null or 0 until
 * it is set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * The app's splash, its time in seconds, title image and built headlines.
 */
public class AppResource {
	String naviTitleImg;
	String splash;
	int splashTime;
	List<HeadLine> headLines;

	public String getNaviTitleImg() {
		return naviTitleImg;
	}

	public void setNaviTitleImg(String naviTitleImg) {
		this.naviTitleImg = naviTitleImg;
	}

	public String getSplash() {
		return splash;
	}

	public void setSplash(String splash) {
		this.splash = splash;
	}

	public int getSplashTime() {
		return splashTime;
	}

	public void setSplashTime(int splashTime) {
		this.splashTime = splashTime;
	}

	public List<HeadLine> getHeadLines() {
		return headLines;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show here.
	 */
	public void setHeadLines(List<HeadLine> headLines) {
		this.headLines = headLines;
	}
}
