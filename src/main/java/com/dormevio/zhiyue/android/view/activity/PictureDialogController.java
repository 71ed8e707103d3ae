package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.activity.sub.img.album.AlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The two ways to get pictures: the camera (its picture goes to a new file of the app image dir)
 * and the albums (AlbumActivity), each started for a result under the caller's request code. The
 * caller hands its results to onActivityResult, which gives the chosen pictures.
 */
public class PictureDialogController {
	final Activity activity;
	final SystemManagers systemManagers;
	final int takePictureRequestCode;
	final int pickPictureRequestCode;
	File cameraFile;

	public PictureDialogController(Activity activity, SystemManagers systemManagers,
			int takePictureRequestCode, int pickPictureRequestCode) {
		this.activity = activity;
		this.systemManagers = systemManagers;
		this.takePictureRequestCode = takePictureRequestCode;
		this.pickPictureRequestCode = pickPictureRequestCode;
	}

	void takePicture() {
		// The time in the name gives each shot its own file. The field keeps the path because
		// onActivityResult reads the picture from this file, not from the result data.
		cameraFile = new File(systemManagers.getAppImageDir(), "camera-" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		activity.startActivityForResult(intent, takePictureRequestCode);
	}

	void pickPicture(int maxCount, List<ImageDraftImpl> selected) {
		AlbumActivity.startForResult(activity, maxCount, selected, pickPictureRequestCode);
	}

	/**
	 * The pictures taken or picked, or null when the result is not one of them, was cancelled or
	 * holds no picture.
	 */
	@SuppressWarnings("unchecked")
	public List<ImageDraftImpl> onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is checked first, so a cancelled shot or pick always gives null.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (requestCode == takePictureRequestCode) {
			// null when takePicture never ran on this controller; not a file when nothing was
			// written to it.
			if (cameraFile == null || !cameraFile.isFile()) {
				return null;
			}
			List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>(1);
			images.add(new ImageDraftImpl(cameraFile.getPath(), true));
			return images;
		}
		if (requestCode == pickPictureRequestCode && data != null) {
			// The album returns a long key into ZhiyueBundle, not the list itself. The key is 0
			// when the extra is absent.
			return (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(
					data.getLongExtra(AlbumActivity.IMAGES, 0));
		}
		return null;
	}
}
