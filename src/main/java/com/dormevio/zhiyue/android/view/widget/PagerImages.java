/*
 * Wraps a ViewPager that shows a list of image drafts, one ImageView per page, created in
 * instantiateItem and removed in destroyItem. setData replaces the list and installs a new adapter
 * that reads the list field on each call, so no pages appear before setData. Each image is fetched
 * at the width and height given to the constructor, from the local file or from the server
 * depending on isLocal. Taps and scroll-state changes go to the optional listener.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures one per page, swiped sideways: local ones read from their file, the others loaded from
 * the server at the given size. Tells its listener of a tap and of the paging.
 */
public class PagerImages {

	public interface Listerner {
		void onPageScrollStateChanged(int state, int currentPosition);

		void onPageClick();
	}

	final Context context;
	final int width, height;
	final ZhiyueScopedImageFetcher imageFetcher;
	final Listerner listener;
	final ViewPager pager;
	/**
	 * Starts empty, so the pager has no pages until setData. getCount reads this field, so replace
	 * it only through setData, which also installs a new adapter.
	 */
	List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>(0);

	public PagerImages(Context context, int width, int height, ZhiyueScopedImageFetcher imageFetcher,
			Listerner listener) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.imageFetcher = imageFetcher;
		this.listener = listener;
		pager = new ViewPager(context);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (PagerImages.this.listener != null) {
					// Passes the page shown at the time of the state change, e.g. on
					// SCROLL_STATE_IDLE the page the swipe settled on.
					PagerImages.this.listener.onPageScrollStateChanged(state, pager.getCurrentItem());
				}
			}
		});
	}

	public void setData(List<ImageDraftImpl> images) {
		this.images = images;
		// A new adapter each time makes the pager rebuild all its pages from the new list.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PagerImages.this.images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so a view belongs
				// to a key only when they are the same object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new ImageView for every page; pages are not reused, and destroyItem takes them
				// out of the container.
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageDraftImpl image = PagerImages.this.images.get(position);
				if (image.isLocal()) {
					imageFetcher.loadLocalImage(image.getPath(), width, height, imageView, null);
				} else {
					imageFetcher.loadImage(image.getPath(), width, height, imageView);
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is checked at tap time, so with a null listener taps do
						// nothing.
						if (listener != null) {
							listener.onPageClick();
						}
					}
				});
				// The page view must be added to the container here; the pager shows only what
				// instantiateItem has attached.
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Returned as a plain View; callers that need to move between pages cast it back to ViewPager.
	 */
	public View getView() {
		return pager;
	}
}
