package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.widget.TextView;

/**
 * A thumbnail of the footer strip, with its number always shown.
 */
public class ComImgHolder extends BaseImgHolder {
	/**
	 * Set by ImgFactory.createCom, which also makes it visible.
	 */
	TextView number;

	public TextView getNumber() {
		return number;
	}
}
