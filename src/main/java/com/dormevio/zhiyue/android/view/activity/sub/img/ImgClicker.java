package com.dormevio.zhiyue.android.view.activity.sub.img;

import android.view.View;

/**
 * Told of a tap on a picture cell; the view's tag is the cell's holder.
 */
public interface ImgClicker {
	/**
	 * Gets the tapped cell's view, not its holder.
	 */
	void click(View view);
}
