package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.widget.TextView;

/**
 * A cell of the photo grid, with the number badge shown while its picture is selected.
 */
public class NumberHolder extends BaseImgHolder {
	/**
	 * Set by ImgFactory.createNumber, with its visibility left as inflated.
	 */
	TextView number;

	public TextView getNumber() {
		return number;
	}
}
