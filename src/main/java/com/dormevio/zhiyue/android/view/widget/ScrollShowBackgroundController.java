package com.dormevio.zhiyue.android.view.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * A page whose background picture sits behind its intro: as the body scrolls, the background
 * moves at half the speed, and the scroll picture shows once the intro is out of sight.
 */
public class ScrollShowBackgroundController {
	final View body;
	final View scrollImg;
	final View background;
	final View intro;

	public ScrollShowBackgroundController(View body, View scrollImg, View background, View intro) {
		this.body = body;
		this.scrollImg = scrollImg;
		this.background = background;
		this.intro = intro;
	}

	/**
	 * The background is half as high as the screen is wide.
	 */
	public void start(int screenWidthPx) {
		ViewGroup.LayoutParams params = background.getLayoutParams();
		// For example, a screen 1080 px wide gives a background 540 px high.
		params.height = screenWidthPx / 2;
		background.setLayoutParams(params);
		// Hidden until the first scroll decides.
		scrollImg.setVisibility(View.INVISIBLE);
		// View.setOnScrollChangeListener needs API 23, and it replaces any earlier listener on the
		// body.
		body.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Integer division halves the scroll: scrollY 301 moves the background 150 px.
				background.setTranslationY(scrollY / 2);
				// intro.getBottom() is measured in the intro's parent. If it is 400, the picture
				// shows from scrollY 400.
				scrollImg.setVisibility(scrollY >= intro.getBottom() ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
}
