/*
 * Fills in a header bar in an activity's layout: a title text view and up to three image buttons,
 * each found by a fixed id. Button images go through ThemeUtils.themingResInFrame before being
 * set, so the drawable shown can differ from the id passed in. setHeader3Btn acts only when the
 * layout has the header title image view, and then sets the title and all three buttons in one
 * call.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ThemeUtils;

public class TitleSetter {
	private final Activity activity;

	public TitleSetter(Activity activity) {
		this.activity = activity;
	}

	public void setHeaderTitle(int resId_header_title) {
		TextView vHeaderTitle = (TextView) activity
				.findViewById(R.id.header_title);
		if (vHeaderTitle != null) {
			// A resource id of 0 means no title; the char_null string is shown instead, which also
			// replaces any earlier title.
			if (resId_header_title != 0) {
				vHeaderTitle.setText(resId_header_title);
			} else {
				vHeaderTitle.setText(R.string.char_null);
			}
		}
	}

	public void setHeaderTitle(String headTitle) {
		TextView vHeaderTitle = (TextView) activity
				.findViewById(R.id.header_title);
		// Null and empty strings both fall back to char_null.
		if (headTitle != null && headTitle.length() > 0) {
			vHeaderTitle.setText(headTitle);
		} else {
			vHeaderTitle.setText(R.string.char_null);
		}
	}

	private View findViewById(int id) {
		return activity.findViewById(id);
	}

	public void setHeader3Btn(String headTitle, int resId_left,
			int resId_right_0, int resId_right_1) {
		ImageView vHeaderTitleImg = (ImageView) findViewById(R.id.header_title_img);
		// A missing header_title_img means the layout lacks this three-button header, so nothing
		// changes, not even the title.
		if (vHeaderTitleImg != null) {

			setHeaderTitle(headTitle);

			ImageButton vHeaderLeft = (ImageButton) findViewById(R.id.btn_header_left);
			setImageButtonSrc(vHeaderLeft, resId_left);
			ImageButton vHeaderRight0 = (ImageButton) findViewById(R.id.btn_header_right_0);
			setImageButtonSrc(vHeaderRight0, resId_right_0);
			ImageButton vHeaderRight1 = (ImageButton) findViewById(R.id.btn_header_right_1);
			setImageButtonSrc(vHeaderRight1, resId_right_1);
		}
	}

	protected void setImageButtonSrc(ImageButton btn, int imgSrcResId) {
		// Ids of 0 or below keep the button's current image, so callers pass 0 to skip a button; a
		// missing button is skipped too.
		if (imgSrcResId > 0 && btn != null) {
			btn.setImageResource(ThemeUtils.themingResInFrame(activity,
					imgSrcResId));
		}
	}
}
