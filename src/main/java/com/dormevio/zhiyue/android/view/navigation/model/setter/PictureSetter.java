/*
 * Fills a menu item's image view either with a bundled drawable id from ItemImgResIds or with an
 * image id loaded through the scoped image fetcher. set picks a branch from the clip's show type,
 * and the holder's data type then decides whether a built-in drawable may be used: only data types
 * that ClipMeta does not treat as user-defined and that have a mapping here can get one. Remote
 * loading uses the ItemSize for the request and, on image-based branches, also resizes the view to
 * it.
 */
package com.dormevio.zhiyue.android.view.navigation.model.setter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

public class PictureSetter {
	/**
	 * Show type 1 uses the clip's icon without resizing the view, 2 and 3 use the clip's image and
	 * resize, and every other value goes through setPictrue0, which can prefer a built-in
	 * drawable.
	 */
	public static void set(final MenuAdapterViewHolder viewHolder,
			final ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize,
			boolean forceDefaultImg) {
		switch (clipMeta.getShowType()) {
		case 1:
			setPictrue1(viewHolder, clipMeta, imgResIds, imageFetcher,
					itemSize, forceDefaultImg);
			break;
		case 2:
			setPictrue2(viewHolder, clipMeta, imgResIds, imageFetcher,
					itemSize, forceDefaultImg);
			break;
		case 3:
			setPictrue3(viewHolder, clipMeta, imgResIds, imageFetcher,
					itemSize, forceDefaultImg);
			break;
		default:
			setPictrue0(viewHolder, clipMeta, imgResIds, imageFetcher,
					itemSize, forceDefaultImg);
			break;
		}
	}

	private static void setPictrue3(final MenuAdapterViewHolder viewHolder,
			final ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize,
			boolean forceDefaultImg) {
		setUserDefinePictrue(viewHolder, clipMeta.getImage(), true,
				imageFetcher, itemSize, forceDefaultImg, imgResIds);
	}

	private static void setPictrue2(final MenuAdapterViewHolder viewHolder,
			final ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize,
			boolean forceDefaultImg) {
		setUserDefinePictrue(viewHolder, clipMeta.getImage(), true,
				imageFetcher, itemSize, forceDefaultImg, imgResIds);
	}

	private static void setPictrue1(final MenuAdapterViewHolder viewHolder,
			final ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize,
			boolean forceDefaultImg) {
		setUserDefinePictrue(viewHolder, clipMeta.getIcon(), false,
				imageFetcher, itemSize, forceDefaultImg, imgResIds);
	}

	/**
	 * Example: data type feed with getUserFeed() returning a positive id shows that drawable; with
	 * an id of 0 it falls to setUserDefinePictrue, where forceDefaultImg can still route it to
	 * setSystemDefaultPictrue.
	 */
	private static void setPictrue0(final MenuAdapterViewHolder viewHolder,
			final ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize,
			boolean forceDefaultImg) {
		if (!ClipMeta.userDefinedType(viewHolder.dataType)
				&& hasSystemDefaultPictrue(viewHolder, imgResIds)) {
			setSystemDefaultPictrue(viewHolder, imgResIds);
		} else {
			setUserDefinePictrue(viewHolder, clipMeta.getImage(), true,
					imageFetcher, itemSize, forceDefaultImg, imgResIds);
		}
	}

	private static void setUserDefinePictrue(MenuAdapterViewHolder viewHolder,
			String imageId, boolean full, ZhiyueScopedImageFetcher imageFetcher,
			ItemSize itemSize, boolean forceDefaultImg, ItemImgResIds imgResIds) {
		// For a non-user-defined data type, forceDefaultImg wins over any image id, so no remote
		// load happens.
		if (!ClipMeta.userDefinedType(viewHolder.dataType) && forceDefaultImg) {
			setSystemDefaultPictrue(viewHolder, imgResIds);
		} else {
			doSetUserDefinePictrue(viewHolder, imageId, full, imageFetcher,
					itemSize);
		}
	}

	private static void doSetUserDefinePictrue(
			MenuAdapterViewHolder viewHolder, String imageId, boolean full,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize) {
		// A blank id skips the load and leaves the view's current drawable in place.
		if (StringUtils.isNotBlank(imageId)) {
			imageFetcher.loadImage(imageId, itemSize.getWidth(),
					itemSize.getHeight(), viewHolder.img);
		}
		// The layout size is written whether or not a load was started; icon paths pass full as
		// false and keep the view's own size.
		if (full) {
			viewHolder.img.getLayoutParams().width = itemSize.getWidth();
			viewHolder.img.getLayoutParams().height = itemSize.getHeight();
		}
	}

	private static void setSystemDefaultPictrue(
			MenuAdapterViewHolder viewHolder, ItemImgResIds imgResIds) {
		// Data types outside these seven cases leave the view untouched.
		switch (viewHolder.dataType) {
		case feed:
			viewHolder.img.setImageResource(imgResIds.getUserFeed());
			break;
		case user:
			viewHolder.img.setImageResource(imgResIds.getMyLiked());
			break;
		case contrib:
			viewHolder.img.setImageResource(imgResIds.getDiscuss());
			break;
		case chatting:
			viewHolder.img.setImageResource(imgResIds.getChatting());
			break;
		case post:
			viewHolder.img.setImageResource(imgResIds.getPostnew());
			break;
			case qr:
				viewHolder.img.setImageResource(imgResIds.getQr());
				break;
			case order:
				viewHolder.img.setImageResource(imgResIds.getOrder());
				break;
			default:
				break;
		}
	}

	private static boolean hasSystemDefaultPictrue(
			MenuAdapterViewHolder viewHolder, ItemImgResIds imgResIds) {
		// Starts true and each case clears it when its id is zero or negative, so the result is
		// true only for the seven mapped data types with a positive id.
		boolean hasSystemDefaultPictrue = true;
		switch (viewHolder.dataType) {
		case feed:
			if (imgResIds.getUserFeed() <= 0) {
				hasSystemDefaultPictrue = false;
			}
			break;
		case user:
			if (imgResIds.getMyLiked() <= 0) {
				hasSystemDefaultPictrue = false;
			}
			break;
		case contrib:
			if (imgResIds.getDiscuss() <= 0) {
				hasSystemDefaultPictrue = false;
			}
			break;
		case chatting:
			if (imgResIds.getChatting() <= 0) {
				hasSystemDefaultPictrue = false;
			}
			break;
		case post:
			if (imgResIds.getPostnew() <= 0) {
				hasSystemDefaultPictrue = false;
			}
			break;
			case qr:
				if (imgResIds.getQr() <= 0) {
					hasSystemDefaultPictrue = false;
				}
				break;
			case order:
				if (imgResIds.getOrder() <= 0) {
					hasSystemDefaultPictrue = false;
				}
				break;
			default:
				hasSystemDefaultPictrue = false;
				break;
		}
		return hasSystemDefaultPictrue;
	}
}
