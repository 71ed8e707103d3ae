package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The image fetcher of one screen: images come from the server, are kept in the disk cache, and
 * loads are dropped once the screen sets exitTasksEarly. Local picture files are decoded in place.
 */
public class ZhiyueScopedImageFetcher extends ImageWorker {

	public ZhiyueScopedImageFetcher(Context context) {
		super(context);
	}

	/**
	 * Loads the server's image imageId at width x height (0: its own size), shows it in imageView
	 * and then calls callback (which may be null).
	 */
	public void loadImage(String imageId, int width, int height, ImageView imageView,
			ImageWorker.ImageQuery.Callback callback) {
		loadImage(new ImageQuery(ZhiyueUrl.genImageUrl0(imageId, width, height), width, height,
				imageView, showing(imageView, callback)));
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView) {
		loadImage(imageId, width, height, imageView, null);
	}

	/**
	 * Loads the picture file at path at no less than width x height, shows it in imageView and
	 * then calls callback (which may be null).
	 */
	public void loadLocalImage(String path, int width, int height, ImageView imageView,
			ImageWorker.ImageQuery.Callback callback) {
		loadImage(new ImageQuery(path, width, height, imageView, showing(imageView, callback)));
	}

	/**
	 * Loads the image at url (a server URL or a local file path), shows it in imageView and then
	 * calls callback (which may be null).
	 */
	public void loadImageByUrl(String url, ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
		loadImage(new ImageQuery(url, 0, 0, imageView, showing(imageView, callback)));
	}

	/**
	 * Loads the image at url (a server URL) into imageView; a blank url loads nothing.
	 */
	public void loadImage(String url, ImageView imageView) {
		if (url != null && url.trim().length() > 0) {
			loadImage(new ImageQuery(url, 0, 0, imageView, null));
		}
	}

	/**
	 * The file of the disk cache that holds the image at url once loaded.
	 */
	public static File getCacheFile(Context context, String url) {
		return new File(ImageCache.getDiskCacheDir(context, "images"), Integer.toHexString(url.hashCode()));
	}

	private static ImageWorker.ImageQuery.Callback showing(final ImageView imageView,
			final ImageWorker.ImageQuery.Callback callback) {
		return new ImageWorker.ImageQuery.Callback() {
			@Override
			public void handle(ImageWorker.ImageQuery query, Bitmap result) {
				if (result != null) {
					imageView.setImageBitmap(result);
				}
				if (callback != null) {
					callback.handle(query, result);
				}
			}
		};
	}

	@Override
	protected Bitmap processBitmap(ImageQuery query) {
		if (query.url == null) {
			return null;
		}
		if (query.url.startsWith("/")) {
			return ImageResizer.decodeSampledBitmapFromFile(query.url, query.width, query.height);
		}
		File file = getCacheFile(context, query.url);
		try {
			if (!file.exists()) {
				download(query.url, file);
			}
		} catch (IOException e) {
			return null;
		}
		return ImageResizer.decodeSampledBitmapFromFile(file.getPath(), query.width, query.height);
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			File part = new File(file.getPath() + ".part");
			OutputStream out = new FileOutputStream(part);
			try {
				FileUtils.copy(connection.getInputStream(), out);
			} finally {
				out.close();
			}
			part.renameTo(file);
		} finally {
			connection.disconnect();
		}
	}
}
