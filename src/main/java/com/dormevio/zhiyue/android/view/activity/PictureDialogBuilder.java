package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

/**
 * The picture dialog: "take a picture" or "pick from the albums", through its controller.
 */
public class PictureDialogBuilder {
	final Activity activity;
	final PictureDialogController controller;

	public PictureDialogBuilder(Activity activity, PictureDialogController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	/**
	 * Shows the dialog; the albums allow up to maxCount pictures and start with the selected ones.
	 * Every caller passes false as the first argument, and the dialog has no other choice for it.
	 */
	public void show(boolean ignored, final int maxCount, final List<ImageDraftImpl> selected) {
		// The order of these items fixes the which values below: 0 is take, 1 is pick.
		String[] items = { activity.getString(R.string.picture_take), activity.getString(R.string.picture_pick) };
		new AlertDialog.Builder(activity).setTitle(R.string.picture_dialog_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any choice other than the first goes to the albums.
						if (which == 0) {
							controller.takePicture();
						} else {
							// maxCount and selected pass through unchanged to the album screen.
							controller.pickPicture(maxCount, selected);
						}
					}
				}).show();
	}
}
