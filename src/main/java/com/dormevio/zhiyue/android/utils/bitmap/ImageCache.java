package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;

import java.io.File;

/**
 * The disk folders where images are kept.
 */
public class ImageCache {

	/**
	 * A folder of the app's cache dir, made when missing.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File dir = new File(context.getCacheDir(), uniqueName);
		dir.mkdirs();
		return dir;
	}
}
