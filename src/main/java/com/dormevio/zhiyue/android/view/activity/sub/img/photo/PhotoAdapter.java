/*
 * Backs the photo grid: one cell per album path, each showing the image and, when selected, its
 * 1-based position in the shared selectedImages list. map caches those positions by path and is
 * rebuilt after every selection change, followed by notifyDataSetChanged so every visible cell
 * redraws its label. A cell click goes through update, which toggles selection within IMG_MAX_SIZE
 * and then tells imgClicker; resetNumber does the same toggle for a view whose tag is a
 * ComImgHolder.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ComImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ImgFactory;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.NumberHolder;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片时默认刷新全部item
 */
class PhotoAdapter extends BaseAdapter {

	private ArrayList<String> allImages;
	private List<ImageDraftImpl> selectedImages;
	private final int IMG_MAX_SIZE;

	private final ImgClicker imgClicker;
	private final Activity activity;

	private final ZhiyueScopedImageFetcher imageFetcher;
	private final ImgSize imgSize;

	/**
	 * 每个图标的全局顺位
	 */
	private final Map<String, Integer> map;

	public PhotoAdapter(Activity activity,
			ZhiyueScopedImageFetcher imageFetcher,
			ArrayList<String> allImages, List<ImageDraftImpl> selectedImages,
			ImgSize imgSize, int imgMaxSize, ImgClicker imgClicker) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.allImages = allImages;
		this.selectedImages = selectedImages;
		this.imgSize = imgSize;
		this.IMG_MAX_SIZE = imgMaxSize;
		this.imgClicker = imgClicker;
		// The map is sized from the current selection, and buildMap fills it before any getView
		// call.
		map = new HashMap<String, Integer>(selectedImages == null ? 0
				: selectedImages.size());
		buildMap();
	}

	@Override
	public int getCount() {
		return this.allImages == null ? 0 : this.allImages.size();
	}

	@Override
	public Object getItem(int i) {
		return this.allImages == null ? null : this.allImages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Recycled cells keep their holder and image; only new cells are inflated.
		if (null == view) {
			view = createImgView();
		}

		final NumberHolder holder = (NumberHolder) view.getTag();
		// Same path as before: the image is already loaded, so only the label is cleared and
		// reapplied from map.
		if (holder.getSrc() != null && getItem(i).equals(holder.getSrc().getPath())) {
			clearNumber(view);
			resetViewNumber(holder);
		} else {
			// A different path: old bitmaps are released first, and the label is shown only once
			// the load callback fires.
			holder.setSrc((String) getItem(i));
			clearData(view);
			loadData(holder);
		}
		return view;
	}

	private void clearData(View view) {
		ImageWorker.recycleImageViewChilds(view);
		clearNumber(view);
	}

	private void clearNumber(View view) {
		NumberHolder holder = (NumberHolder) view.getTag();
		holder.getNumber().setText("");
		holder.getNumber().setVisibility(View.INVISIBLE);
	}

	private void loadData(final NumberHolder holder) {
		if (holder.getSrc().isLocal()) {
			imageFetcher.loadLocalImage(holder.getSrc().getPath(), imgSize.getWidth(),
					imgSize.getHeight(), holder.getImg(),
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							resetViewNumber(holder);
						}
					});
		} else {
			String url = ZhiyueUrl.genImageUrl0(holder.getSrc().getPath(), imgSize.getWidth(),
					imgSize.getHeight());
			imageFetcher.loadImageByUrl(url, holder.getImg(),
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							resetViewNumber(holder);
						}
					});
		}
	}

	/**
	 * Shows a label only for a path that is in the album and in map; unselected cells stay cleared
	 * and hidden.
	 */
	private void resetViewNumber(NumberHolder holder) {
		if (holder.getSrc() != null
				&& allImages.contains(holder.getSrc().getPath())) {
			Integer number = map.get(holder.getSrc().getPath());
			if (number != null) {
				holder.getNumber().setText("" + number);
				holder.getNumber().setVisibility(View.VISIBLE);
			}
		}
	}

	private View createImgView() {
		View view = activity.getLayoutInflater().inflate(R.layout.photo_item, null);
		final NumberHolder holder = ImgFactory.createNumber(view);
		holder.getItem().setLayoutParams(
				new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize.getHeight()));
		holder.getItem().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag goes on the clicked item view so update and imgClicker can read the
				// NumberHolder back from it.
				view.setTag(holder);
				update(view);
			}
		});
		view.setTag(holder);
		return view;
	}

	/**
	 * Example: selection [a, b, c] gives a=1, b=2, c=3; after b is removed the rebuild gives a=1,
	 * c=2, so later labels move up.
	 */
	private void buildMap() {
		map.clear();
		int size = selectedImages == null ? 0 : selectedImages.size();
		for (int i = 0; i < size; i++) {
			map.put(selectedImages.get(i).getPath(), i + 1);
		}
	}

	/**
	 * Reached through the row's clicker with a view tagged by a ComImgHolder, so label changes
	 * here land on that row view; grid cells catch up through buildMap and the data-set refresh,
	 * whose getView calls reapply labels from map.
	 */
	public void resetNumber(View view) {
		ComImgHolder holder = (ComImgHolder) view.getTag();
		if (isAdd(holder.getNumber())) {
			// Same limit check as in update, made before anything is changed.
			if (this.selectedImages.size() >= IMG_MAX_SIZE) {
				Notice.notice(activity, "图片不能大于" + IMG_MAX_SIZE + "张");
				return;
			}
			this.selectedImages.add(holder.getSrc());
			holder.getNumber().setText(selectedImages.size() + "");
			holder.getNumber().setVisibility(View.VISIBLE);
		} else {
			// List.remove drops the first element equal to the holder's draft, by ImageDraftImpl's
			// equals.
			this.selectedImages.remove(holder.getSrc());
			holder.getNumber().setText("");
			holder.getNumber().setVisibility(View.INVISIBLE);
		}

		buildMap();
		super.notifyDataSetChanged();
	}

	/**
	 * Toggles the clicked cell: a hidden label means unselected, so the draft is appended and
	 * labelled with the new list size, otherwise it is removed. imgClicker runs last, after the
	 * label's visibility already shows the new state.
	 */
	private void update(View view) {
		NumberHolder holder = (NumberHolder) view.getTag();
		if (isAdd(holder.getNumber())) {
			// At the limit nothing changes and imgClicker is skipped; e.g. with IMG_MAX_SIZE 9 and
			// nine selected, a tenth pick only shows the notice.
			if (this.selectedImages.size() >= IMG_MAX_SIZE) {
				Notice.notice(activity, "图片不能大于" + IMG_MAX_SIZE + "张");
				return;
			}
			this.selectedImages.add(holder.getSrc());
			holder.getNumber().setText(selectedImages.size() + "");
			holder.getNumber().setVisibility(View.VISIBLE);
		} else {
			this.selectedImages.remove(holder.getSrc());
			clearNumber(view);
		}

		buildMap();
		super.notifyDataSetChanged();
		imgClicker.click(view);
	}

	/**
	 * The label's visibility is the only selection flag the adapter reads; INVISIBLE means not yet
	 * selected.
	 */
	private static boolean isAdd(View number) {
		return number.getVisibility() == View.INVISIBLE;
	}
}
