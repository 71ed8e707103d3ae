/*
 * Saves the bitmap as a PNG in the given directory and uploads it through the model, all off the
 * main thread. Then, on the main thread, it hands the callback the photo, the returned image id,
 * an error message and any exception. The callback is read only when the work ends, so it must be
 * set before then; with none, the result is dropped.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;

/**
 * Uploads an avatar before its account exists: the picture is written to the app image dir and
 * sent to the server, whose image id is the avatar's path for the account.
 */
public class UploadAvatarTask extends AsyncTask<Void, Void, ImageInfo> {

	public interface UploadAvatarCallback {
		void handle(Bitmap photo, String newRelativeImagePath, String errMsg, Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final Bitmap photo;
	final File appImageDir;
	UploadAvatarCallback callback;
	Exception exception;

	public UploadAvatarTask(ZhiyueModel zhiyueModel, Bitmap photo, File appImageDir) {
		this.zhiyueModel = zhiyueModel;
		this.photo = photo;
		this.appImageDir = appImageDir;
	}

	public UploadAvatarTask setCallback(UploadAvatarCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ImageInfo doInBackground(Void... params) {
		try {
			// The millisecond timestamp keeps each upload's file name apart; two uploads in the
			// same millisecond would share a file.
			File file = new File(appImageDir, "avatar-" + System.currentTimeMillis() + ".png");
			FileUtils.writeBitmapToFile(photo, file);
			return zhiyueModel.uploadImage(file);
		} catch (Exception e) {
			// Kept so onPostExecute can pass it on; a failed write or a failed upload both end
			// with a null result.
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ImageInfo image) {
		if (callback != null) {
			String imageId = image == null ? null : image.getImageId();
			// The message is set only when nothing threw yet the id is missing or blank. On a
			// failure the exception alone reports it, so the callback gets at most one of the two,
			// and neither on success.
			callback.handle(photo, imageId,
					exception == null && StringUtils.isBlank(imageId) ? "服务器没有返回图片" : null, exception);
		}
	}
}
