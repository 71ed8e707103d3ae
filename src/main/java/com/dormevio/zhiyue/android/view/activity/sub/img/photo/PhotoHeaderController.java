package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * The photo screen's header: the album's name, back (the screen's finish, which returns the choice
 * to the albums) and "done" (the jumper).
 */
class PhotoHeaderController {

	interface Jumper {
		void to();
	}

	/**
	 * The title is albumName as given, so a null name leaves the title empty.
	 */
	PhotoHeaderController(final Activity activity, String albumName, final Jumper jumper) {
		((TextView) activity.findViewById(R.id.header_title)).setText(albumName);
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
