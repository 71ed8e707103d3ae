package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the device's crop screen on a picture for a result: the crop comes back as the Bitmap
 * extra "data", or, when an output Uri is given, is written there.
 */
public class ImageCrop {

	public static void cropImageUri(Activity activity, Uri src, int outX, int outY, int requestCode) {
		Intent intent = cropIntent(src, outX, outY);
		// The cropped Bitmap comes back in the result's "data" extra.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImageUri(Activity activity, Uri src, Uri dst, int outX, int outY, int requestCode) {
		Intent intent = cropIntent(src, outX, outY);
		// With an output Uri, the crop is written there and no Bitmap comes back.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	private static Intent cropIntent(Uri src, int outX, int outY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		// The aspect equals the output size, so the frame keeps outX:outY. E.g. 200 by 100 crops
		// at 2:1.
		intent.putExtra("aspectX", outX);
		intent.putExtra("aspectY", outY);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		return intent;
	}
}
