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
 * loads are dropped once the screen sets exitTasksEarly.
 */
public class ZhiyueScopedImageFetcher extends ImageWorker {

	public ZhiyueScopedImageFetcher(Context context) {
		super(context);
	}

	/**
	 * Loads the server's image imageId at width x height (0: its own size).
	 */
	public void loadImage(String imageId, int width, int height, ImageView imageView,
			ImageWorker.ImageQuery.Callback callback) {
		loadImage(new ImageQuery(ZhiyueUrl.genImageUrl0(imageId, width, height), width, height,
				imageView, callback));
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView) {
		loadImage(imageId, width, height, imageView, null);
	}

	@Override
	protected Bitmap processBitmap(ImageQuery query) {
		File file = new File(ImageCache.getDiskCacheDir(context, "images"),
				Integer.toHexString(query.url.hashCode()));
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
