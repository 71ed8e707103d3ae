package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

/**
 * The album screen's header: back closes the screen without a choice, "done" hands the choice on
 * through the jumper. The selection it is given is shown by the footer strip, not here.
 */
class AlbumHeaderController {

	/**
	 * Called on every tap of "done"; where the choice goes is up to the jumper.
	 */
	interface Jumper {
		void to();
	}

	AlbumHeaderController(final Activity activity, List<ImageDraftImpl> selectedImages, final Jumper jumper) {
		((TextView) activity.findViewById(R.id.header_title)).setText(R.string.album_title);
		// Back only finishes. No result is set here, so any result set earlier on the activity
		// stands.
		activity.findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		activity.findViewById(R.id.btn_header_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumper.to();
			}
		});
	}
}
