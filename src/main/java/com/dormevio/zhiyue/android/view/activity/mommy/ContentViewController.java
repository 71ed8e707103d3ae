/*
 * Owns the content area below the category tabs and swaps between two pages: a list of every
 * category and a grid for one category. The tab controller calls one of the two switchToCategory
 * overloads. Header clicks on the list page route back through categoryNav to select the matching
 * tab. Both pages are created lazily on first use and share one listener that opens the tapped app
 * by its id.
 */
package com.dormevio.zhiyue.android.view.activity.mommy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.app.PortalAllItem;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;

public class ContentViewController {
	enum ContentType {
		LIST_ALL, LIST_CATEGORY
	}

	public interface ViewMoreClickListener {
		void onClickListener(String type);
	}

	public interface ViewAppClickListener {
		void onClickListener(AppInfo appInfo);
	}

	final ZhiyueModel model;
	final ViewGroup root;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;
	final Context context;
	HomePageContentViewController listAllPage;
	CategoryPageViewController categoryPage;
	CategoryViewController categoryNav;

	/**
	 * Starts as LIST_ALL, so the first single-category selection always installs the grid page.
	 */
	ContentType selectedType;

	/**
	 * Shared by both pages; it starts the square splash screen for the tapped app's id.
	 */
	ViewAppClickListener viewAppClickListener = new ViewAppClickListener() {
		@Override
		public void onClickListener(AppInfo appInfo) {
			SquareSplashActivityFactory.start(context, appInfo.getId());
		}
	};

	public ContentViewController(ViewGroup root, ZhiyueModel model,
			LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher) {
		this.context = root.getContext();
		this.root = root;
		this.model = model;
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
		this.selectedType = ContentType.LIST_ALL;
	}

	public void setCategoryNav(CategoryViewController categoryNav) {
		this.categoryNav = categoryNav;
	}

	public void switchToCategory(PortalAllItem portalAllItem) {
		// The grid page is built once and afterwards only rebound to the new category.
		if (categoryPage == null) {
			categoryPage = new CategoryPageViewController(context, inflater,
					imageFetcher, portalAllItem);
			categoryPage.setViewAppClickListener(viewAppClickListener);
		} else {
			categoryPage.notifyDatasetChanged(portalAllItem);
		}
		// Views are swapped only when coming from the list page. Moving between categories keeps
		// the grid attached and just refreshes its data.
		if (selectedType != ContentType.LIST_CATEGORY) {
			selectedType = ContentType.LIST_CATEGORY;
			root.removeAllViews();
			root.addView(categoryPage.getView(),
					LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
		}
	}

	public void switchToCategory(PortalAll portalAll) {
		// Unlike the single-category overload, this always clears the root and re-adds the list
		// page.
		selectedType = ContentType.LIST_ALL;
		root.removeAllViews();

		// Built once and reused on later calls, so the portalAll argument takes effect only on the
		// first call.
		if (listAllPage == null) {
			listAllPage = new HomePageContentViewController(context, inflater,
					imageFetcher, portalAll);
			listAllPage.setViewAppClickListener(viewAppClickListener);
			listAllPage.setViewMoreClickListener(new ViewMoreClickListener() {
				@Override
				public void onClickListener(String type) {
					// categoryNav is set after construction; until it is, these header clicks are
					// ignored.
					if (categoryNav != null) {
						categoryNav.switchTo(type);
					}
				}
			});
		}
		root.addView(listAllPage.getView(),
				LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}
}
