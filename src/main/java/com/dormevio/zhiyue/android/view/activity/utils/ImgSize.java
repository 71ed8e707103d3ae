package com.dormevio.zhiyue.android.view.activity.utils;

/**
 * The size of a square picture cell, in pixels.
 */
public class ImgSize {
	final int size;

	/**
	 * Both width and height are this value. It is not checked.
	 */
	public ImgSize(int size) {
		this.size = size;
	}

	public int getWidth() {
		return size;
	}

	public int getHeight() {
		return size;
	}
}
