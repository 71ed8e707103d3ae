package com.dormevio.zhiyue.android.view.controller;

/**
 * Something that shows a count pushed to it.
 */
public interface BadgeRefreshable {
	/**
	 * Zero or less means there is nothing to show.
	 */
	void refresh(int count);
}
