/*
 * Plain holder of an image id with its width and height, filled field by field through setters. No
 * setter checks that the sizes are positive.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An image of the server: its id and size.
 */
public class ImageInfo {
	String imageId;
	int width;
	int height;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
