package com.dormevio.zhiyue.android.service.draft;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a draft: one thumbnail each in the holder; the add button opens the picture
 * dialog (take one, or pick up to MAX_COUNT, or one when single), whose results the screen hands
 * to onActivityResult.
 */
public class DraftImageController {
	static final int MAX_COUNT = 9;

	final Activity activity;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LinearLayout holder;
	final PictureDialogController pictureDialogController;
	final int size;
	/**
	 * Never null: setImageInfos and clearImages replace a missing list with an empty one.
	 */
	List<ImageDraftImpl> imageInfos = new ArrayList<ImageDraftImpl>();

	public DraftImageController(Activity activity, SystemManagers systemManagers,
			ZhiyueScopedImageFetcher imageFetcher, LinearLayout holder, View addButton, int takeRequestCode,
			int pickRequestCode, final boolean single) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.holder = holder;
		size = systemManagers.getDimensionPixelSize(R.dimen.post_img_size);
		pictureDialogController = new PictureDialogController(activity, systemManagers, takeRequestCode,
				pickRequestCode);
		final PictureDialogBuilder builder = new PictureDialogBuilder(activity, pictureDialogController);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at each click, so the dialog always sees the current pictures,
				// even after the list is replaced.
				builder.show(false, single ? 1 : MAX_COUNT, imageInfos);
			}
		});
	}

	/**
	 * Shows the thumbnails of the pictures.
	 */
	public void reload() {
		// Old thumbnails go first, so a reload shows each picture once.
		holder.removeAllViews();
		for (ImageDraftImpl image : imageInfos) {
			ImageView view = new ImageView(activity);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each thumbnail is a size-by-size square, cropped to fill it.
			holder.addView(view, new LinearLayout.LayoutParams(size, size));
			// Local pictures load from a file path; the others go through the fetcher's remote
			// load.
			if (image.isLocal()) {
				imageFetcher.loadLocalImage(image.getPath(), size, size, view, null);
			} else {
				imageFetcher.loadImage(image.getPath(), size, size, view);
			}
		}
	}

	/**
	 * The pictures; null for none.
	 */
	public void setImageInfos(List<ImageDraftImpl> imageInfos) {
		// Keeps the given list itself, so pictures added later also land in the caller's list.
		this.imageInfos = imageInfos == null ? new ArrayList<ImageDraftImpl>() : imageInfos;
	}

	public List<ImageDraftImpl> getImageInfos() {
		return imageInfos;
	}

	public void clearImages(boolean reload) {
		// Uses a new list, so a list handed out earlier by getImageInfos keeps its pictures.
		imageInfos = new ArrayList<ImageDraftImpl>();
		if (reload) {
			reload();
		}
	}

	/**
	 * Adds the pictures taken or picked.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<ImageDraftImpl> images = pictureDialogController.onActivityResult(requestCode, resultCode, data);
		// A null result leaves both the pictures and the thumbnails as they are.
		if (images != null) {
			imageInfos.addAll(images);
			reload();
		}
	}

	public boolean isEmpty() {
		return imageInfos.isEmpty();
	}
}
