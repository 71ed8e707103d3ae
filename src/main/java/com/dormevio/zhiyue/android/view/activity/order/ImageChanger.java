/*
 * Replaces the picture in one image view with a single image the user picks through the picture
 * dialog. change records the target view and opens the dialog. The hosting activity must forward
 * its onActivityResult here, and this asks the dialog controller for the chosen drafts. When
 * exactly one draft comes back and its file decodes, the view shows a bitmap sampled toward 200 by
 * 200. That draft, with its size overwritten to 60 dp square, becomes the selected image.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.ArrayList;
import java.util.List;

public class ImageChanger {
	ImageView imageView;
	PictureDialogController pictureDialogController;
	PictureDialogBuilder pictureDialogBuilder;
	Activity activity;
	ZhiyueScopedImageFetcher imageFetcher;
	private static final int FIX_HEIGHT = 200;
    int FIXPX;
	
	public ImageChanger(Activity activity, SystemManagers systemManagers, ZhiyueScopedImageFetcher imageFetcher,
                        int take_picture_flag, int peek_picture_flag) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.pictureDialogController = new PictureDialogController(activity, systemManagers, take_picture_flag, peek_picture_flag);
		this.pictureDialogBuilder = new PictureDialogBuilder(activity,
				pictureDialogController);
		// Holds 60 dp converted to pixels, for example 120 px at density 2. It is written as both
		// width and height of every accepted draft.
		this.FIXPX = DensityUtil.dp2px(activity, 60);
	}

	ImageDraftImpl selectedImage;
	/**
	 * Must run before any result arrives, because onGotImageSuccess draws into the imageView
	 * stored here. The dialog is given an empty list of current images.
	 */
	void change(ImageView imageView){
		this.imageView = imageView;
		List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>(0);
		this.pictureDialogBuilder.show(false, 1, images);
	}
	
	public ImageDraftImpl getSelectedImage(){
		return selectedImage;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<ImageDraftImpl> selectedInputedImageInfos = this.pictureDialogController
				.onActivityResult(requestCode, resultCode, data);
		onSelectedImages(selectedInputedImageInfos);
	}

	private void onSelectedImages(
			List<ImageDraftImpl> selectedInputedImageInfos) {
		// A null result or one with more than one draft is ignored without notice, leaving
		// selectedImage as it was. A single null entry shows a failure notice instead.
		if (selectedInputedImageInfos != null
				&& selectedInputedImageInfos.size() == 1) {
			ImageDraftImpl selectedImageInfo = selectedInputedImageInfos.get(0);
			if (selectedImageInfo != null) {
				// The size is overwritten only after the bitmap decoded, so a failed decode leaves
				// the draft untouched and unselected.
				if(onGotImageSuccess(selectedImageInfo)){
				    selectedImageInfo.setWidth(FIXPX);
				    selectedImageInfo.setHeight(FIXPX);
				    selectedImage = selectedImageInfo;
				}
			} else {
				Notice.notice(activity, "选择图片失败");
			}
		}
	}
	
	protected boolean onGotImageSuccess(ImageDraftImpl imageInfo) {
	    // The draft is tagged on the view before decoding, so the tag is set even when decoding
	    // then fails.
	    imageView.setTag(imageInfo);
        Bitmap postBitmap = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT);
        if (null != postBitmap) {
             Bitmap bmp = ImageResizer.rotateBitmap(postBitmap, imageInfo.getRotate());
             if (null != bmp) {
                 // rotateBitmap can hand back the same bitmap. The source is recycled only when a
                 // different one was produced, so the bitmap shown is never the recycled one. If
                 // rotation yields null, the unrotated bitmap is shown after the notice.
                 if (bmp != postBitmap) {
                     postBitmap.recycle();
                     postBitmap = bmp;
                 }
             }
             else {
                 Notice.notice(activity, "图片旋转失败,使用未旋转图片");
             }
             
             imageView.setImageBitmap(postBitmap);
             return true;
        } else {
            Notice.notice(activity, "图片原始数据失效");
            // A decode failure also clears any image selected earlier, not just this attempt.
            selectedImage = null;
            return false;
        }
    }
	
	/**
	 * Shows a file by path in the current view without changing selectedImage or the view's tag.
	 * change must already have set imageView.
	 */
	public boolean onGotImageSuccess(String path) {
	    Bitmap postBitmap = ImageResizer.decodeSampledBitmapFromFile(path, FIX_HEIGHT, FIX_HEIGHT);
        if (null != postBitmap) {
            imageView.setImageBitmap(postBitmap);
            return true;
        }
        return false;
    }


}
