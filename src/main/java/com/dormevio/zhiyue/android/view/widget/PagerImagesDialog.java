/*
 * Builds a fullscreen dialog with no title bar that holds a PagerImages sized to the display and
 * uses a new scoped image fetcher from the application. It then shows the dialog and returns it.
 * Tapping any page dismisses it; scroll events are ignored.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

/**
 * The pictures over the whole screen, one per page, opened at one of them; a tap closes it.
 */
public class PagerImagesDialog {

	public static Dialog createDialog(Activity activity, LayoutInflater inflater, List<ImageDraftImpl> images,
			int startIndex) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		DisplayMetrics metrics = application.getDisplayMetrics();
		// Each image is loaded at the full screen size in pixels, e.g. 1080 by 1920.
		PagerImages pagerImages = new PagerImages(activity, metrics.widthPixels, metrics.heightPixels,
				application.createScopedImageFetcher(), new PagerImages.Listerner() {
					@Override
					public void onPageScrollStateChanged(int state, int currentPosition) {
					}

					@Override
					public void onPageClick() {
						dialog.dismiss();
					}
				});
		pagerImages.setData(images);
		((ViewPager) pagerImages.getView()).setCurrentItem(startIndex);
		dialog.setContentView(pagerImages.getView());
		dialog.show();
		return dialog;
	}
}
