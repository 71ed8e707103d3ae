package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * The size in pixels of a menu item's picture.
 */
public class ItemSize {
	final int width;
	final int height;

	/**
	 * Values are pixels and are not checked.
	 */
	public ItemSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
