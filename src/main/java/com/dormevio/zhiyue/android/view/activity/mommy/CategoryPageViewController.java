/*
 * Builds a three-column grid of app tiles for a single category and rebinds it when another
 * category is chosen. The constructor inflates the grid, attaches an adapter over the category's
 * apps and sizes the columns from the screen width. notifyDatasetChanged swaps the category in
 * place without rebuilding the view. Each cell is an AppDescView stored as the cell view's tag and
 * bound through AppDescView.setData with the controller's current click listener.
 */
package com.dormevio.zhiyue.android.view.activity.mommy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.PortalAllItem;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

public class CategoryPageViewController {
	final View root;
	final GridView gridView;
	final int itemWidth;
	final Adapter adapter;
	/**
	 * The adapter reads this at bind time, so it may be set after construction and applies to
	 * every cell bound from then on.
	 */
	ContentViewController.ViewAppClickListener viewAppClickListener;

	public CategoryPageViewController(Context context, LayoutInflater inflater,
			ZhiyueScopedImageFetcher imageFetcher, PortalAllItem portalAllItem) {
		root = inflater.inflate(R.layout.mommy_favorite_grid, null);
		gridView = (GridView) root.findViewById(R.id.grid);
		adapter = new Adapter(inflater, imageFetcher, portalAllItem);
		gridView.setAdapter(adapter);

		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		SystemManagers systemManager = application.getSystemManager();
		final int screenWidth = systemManager.getDisplayMetrics().widthPixels;
		final int spacing = systemManager
				.getDimensionPixelSize(R.dimen.mommy_favorite_grid_vertical_spacing);
		// The three columns share the screen width after three spacings are subtracted. For
		// example, 720 px wide with 12 px spacing gives (720 - 36) / 3 = 228 px per column, which
		// is also used as the square icon size.
		itemWidth = (screenWidth - spacing * 3) / 3;
		gridView.setColumnWidth(itemWidth);
	}

	public View getView() {
		return root;
	}

	public void notifyDatasetChanged(PortalAllItem portalAllItem) {
		adapter.resetData(portalAllItem);
	}

	public void setViewAppClickListener(ContentViewController.ViewAppClickListener viewAppClickListener) {
		this.viewAppClickListener = viewAppClickListener;
	}

	private class Adapter extends BaseAdapter {
		PortalAllItem portalAllItem;
		final LayoutInflater inflater;
		final ZhiyueScopedImageFetcher imageFetcher;

		private Adapter(LayoutInflater inflater,
				ZhiyueScopedImageFetcher imageFetcher, PortalAllItem portalAllItem) {
			this.inflater = inflater;
			this.imageFetcher = imageFetcher;
			this.portalAllItem = portalAllItem;
		}

		/**
		 * Replacing the item and notifying makes the grid rebind visible cells against the new
		 * category's apps.
		 */
		public void resetData(PortalAllItem portalAllItem) {
			this.portalAllItem = portalAllItem;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null category or a null app list yields an empty grid instead of failing.
			int size = 0;
			if (portalAllItem != null) {
				List<AppInfo> apps = portalAllItem.getApps();
				if (apps != null) {
					size = apps.size();
				}
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return portalAllItem.getApps().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled: a new view is inflated only when the grid has none to reuse, and
			// the AppDescView stored in its tag is rebound either way.
			View view = convertView;
			AppDescView appView;
			if (view == null) {
				view = createView();
			}
			appView = (AppDescView) view.getTag();
			setView(appView, position);
			return view;
		}

		private void setView(AppDescView appView, int idx) {
			AppDescView.setData(portalAllItem, idx, appView, imageFetcher,
					viewAppClickListener);
			// Applied on every bind, recycled cells included, so each icon is a square matching
			// the column width.
			appView.setIconLayout(itemWidth, itemWidth);
		}

		private View createView() {
			View root = inflater.inflate(R.layout.mommy_favorite_item_desc,
					null);
			AppDescView view = new AppDescView(root);
			// The tag is how getView finds the wrapper again when this view is recycled.
			root.setTag(view);
			return root;
		}
	}
}
