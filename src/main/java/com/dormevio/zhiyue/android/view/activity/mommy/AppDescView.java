/*
 * Wraps one inflated app tile (icon, name, description) and binds it to the app at a given
 * position of a category's app list. The static setData has two outcomes. If an app exists at that
 * position, it fills the tile, loads the icon asynchronously through the image fetcher and wires
 * the click to the supplied listener. If no app exists there, it clears the tile and hides it.
 * Both the list and grid adapters reuse tiles, so each bind sets the tile's state afresh.
 */
package com.dormevio.zhiyue.android.view.activity.mommy;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.PortalAllItem;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

public class AppDescView {
	final View root;
	final ImageView appIcon;
	final TextView appName;
	final TextView appDesc;

	public AppDescView(View root) {
		this.root = root;
		appIcon = (ImageView) root.findViewById(R.id.app_img);
		appName = (TextView) root.findViewById(R.id.app_name);
		appDesc = (TextView) root.findViewById(R.id.app_desc);
	}

	public void setVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the tile's space, so an empty slot still occupies its
		// place in the layout.
		this.root.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setWidth(int width) {
		ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = width;
			root.setLayoutParams(layoutParams);
		}
	}

	public void setIconLayout(int width, int height) {
		ViewGroup.LayoutParams layoutParams = appIcon.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		appIcon.setLayoutParams(layoutParams);
	}

	/**
	 * Used when the slot has no app, so a reused tile is cleared and hidden rather than keeping
	 * the previous binding.
	 */
	public void reset() {
		ImageWorker.recycleImageViewChilds(appIcon);
		setVisible(false);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		root.setOnClickListener(onClickListener);
	}

	public static void setData(PortalAllItem portalAllItem,
			final int index, final AppDescView appView,
			ZhiyueScopedImageFetcher imageFetcher,
			final ContentViewController.ViewAppClickListener viewAppClickListener) {
		List<AppInfo> apps = portalAllItem.getApps();
		// A null list or a position past the end falls to reset(). For example, with two apps,
		// index 2 hides the third slot.
		if (apps != null && apps.size() > index) {
			final AppInfo appInfo = apps.get(index);
			appView.setVisible(true);
			appView.appDesc.setText(appInfo.getDesc());
			appView.appName.setText(appInfo.getName());
			// The result is handled in a callback rather than set directly, so the icon can be
			// framed before it is displayed.
			imageFetcher.loadImage(appInfo.getIcon(), 0, 0, appView.appIcon,
					new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap result) {
							if (result != null) {
								Bitmap framedBitmap = ImageResizer
										.createFramedPhoto(result.getWidth(),
												result.getHeight(), result,
												20.0F);
								// When framing succeeds, the framed copy is shown and the source
								// bitmap is recycled because it is no longer displayed. If framing
								// returns null, the source is shown as is.
								if (framedBitmap != null) {
									appView.appIcon
											.setImageBitmap(framedBitmap);
									result.recycle();
								} else {
									appView.appIcon.setImageBitmap(result);
								}
							}
						}
					});

			// The listener captures this bind's appInfo, so a reused tile reports the app it
			// currently shows. A null listener turns clicks into no-ops.
			appView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (viewAppClickListener != null) {
						viewAppClickListener.onClickListener(appInfo);
					}
				}
			});
		} else {
			appView.reset();
		}
	}
}
