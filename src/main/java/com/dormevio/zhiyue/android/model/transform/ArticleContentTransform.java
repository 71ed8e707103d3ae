package com.dormevio.zhiyue.android.model.transform;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * Finds an article's pictures on the device: the file of the image cache that holds a picture
 * once the article screen (at its image width) or a URL loaded it.
 */
public class ArticleContentTransform {
	static final String IMAGE_PATH = "/img/";

	final Context context;
	final int imageWidth;

	public ArticleContentTransform(Context context, int imageWidth) {
		this.context = context;
		this.imageWidth = imageWidth;
	}

	/**
	 * The image id of a server image URL; any other URL stands for itself.
	 */
	public static String getImageId(String imageUrl) {
		// E.g. "x/img/abc?w=1" gives "abc". A URL without "/img/" is returned whole.
		int start = imageUrl.indexOf(IMAGE_PATH);
		if (start < 0) {
			return imageUrl;
		}
		// The search starts after "/img/", so a '?' earlier in the URL cannot cut the id.
		int end = imageUrl.indexOf('?', start);
		return imageUrl.substring(start + IMAGE_PATH.length(), end < 0 ? imageUrl.length() : end);
	}

	/**
	 * The cache file of the picture (an image id, or a URL) as the article screen shows it; null for
	 * none.
	 */
	public String getLocalImageFileName(ImageInfo imageInfo) {
		String imageId = imageInfo.getImageId();
		if (StringUtils.isBlank(imageId)) {
			return null;
		}
		// An id with "://" is already a full URL. Any other id becomes a server URL at the article
		// screen's width, so the name matches the file that screen cached.
		return getLocalImageFileName(imageId.contains("://") ? imageId : ZhiyueUrl.genImageUrl0(imageId,
				imageWidth, 0));
	}

	public String getLocalImageFileName(String url) {
		// A blank URL has no cache file.
		return StringUtils.isBlank(url) ? null : ZhiyueScopedImageFetcher.getCacheFile(context, url).getPath();
	}
}
