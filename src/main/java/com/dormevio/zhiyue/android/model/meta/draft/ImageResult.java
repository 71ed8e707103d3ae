package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A draft's pictures in short: the first one's path, whether it is a local file, and how many
 * there are.
 */
public class ImageResult {
	final String path;
	final boolean local;
	/**
	 * The count of all the draft's pictures, not only the first one.
	 */
	final int count;

	public ImageResult(String path, boolean local, int count) {
		this.path = path;
		this.local = local;
		this.count = count;
	}
}
