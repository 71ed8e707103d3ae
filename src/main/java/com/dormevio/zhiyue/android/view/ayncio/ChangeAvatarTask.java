/*
 * Turns a bitmap into the user's avatar in three steps inside doInBackground: write it as a PNG
 * file, upload that file, then set the avatar to the uploaded image's id. onPostExecute passes the
 * same bitmap to the callback, with either the server's message or the caught exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;

/**
 * Changes the user's avatar: the picture is written to the app image dir, uploaded, and made the
 * user's avatar on the server.
 */
public class ChangeAvatarTask extends AsyncTask<Void, Void, String> {

	/**
	 * errorMessage is the failure's message, blank on success.
	 */
	public interface ChangeAvatarCallback {
		void handle(Bitmap newBitmap, String errorMessage, Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final Bitmap photo;
	final File appImageDir;
	ChangeAvatarCallback callback;
	/**
	 * Written on the background thread and read in onPostExecute; it stays null unless one of the
	 * three steps threw.
	 */
	Exception exception;

	public ChangeAvatarTask(ZhiyueModel zhiyueModel, Bitmap photo, File appImageDir) {
		this.zhiyueModel = zhiyueModel;
		this.photo = photo;
		this.appImageDir = appImageDir;
	}

	public ChangeAvatarTask setCallback(ChangeAvatarCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The millisecond timestamp in the name gives each attempt its own file in
			// appImageDir.
			File file = new File(appImageDir, "avatar-" + System.currentTimeMillis() + ".png");
			FileUtils.writeBitmapToFile(photo, file);
			ImageInfo image = zhiyueModel.uploadImage(file);
			ActionMessage message = zhiyueModel.updateUserAvatar(image.getImageId());
			// Code 0 returns null, so both success and a thrown step give a null message; the
			// callback tells them apart by the exception.
			return message.getCode() == 0 ? null : message.getMessage();
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		if (callback != null) {
			// photo is passed back even when the change failed.
			callback.handle(photo, errorMessage, exception);
		}
	}
}
