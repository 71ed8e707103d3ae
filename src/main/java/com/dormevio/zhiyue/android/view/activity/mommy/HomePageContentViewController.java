/*
 * Shows every category as a row in a list, each with a header carrying the category name and up to
 * three app tiles beneath it. The tiles are AppDescView instances, each a third of the screen
 * width less margins, bound through AppDescView.setData, which hides a tile whose position has no
 * app. Tapping a row header reports the category name to the view-more listener, and tapping a
 * tile reports its app to the app listener. Both listeners are read when a row is bound, so they
 * can be set after construction.
 */
package com.dormevio.zhiyue.android.view.activity.mommy;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.app.PortalAllItem;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class HomePageContentViewController {
	final View root;
	final int itemWidth;
	ContentViewController.ViewMoreClickListener viewMoreClickListener;
	ContentViewController.ViewAppClickListener viewAppClickListener;

	public HomePageContentViewController(Context context,
			LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher,
			PortalAll portalAll) {
		root = inflater.inflate(R.layout.mommy_favorite_list, null);
		ListView listView = (ListView) root.findViewById(R.id.list);
		listView.setAdapter(new Adapter(portalAll, inflater, imageFetcher));

		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		SystemManagers systemManager = application.getSystemManager();
		DisplayMetrics displayMetrics = systemManager.getDisplayMetrics();
		final int itemDescMargin = systemManager
				.getDimensionPixelSize(R.dimen.mommy_favorite_item_desc_margin);
		// Each of the three tiles loses a margin on both sides, hence margin * 3 * 2. For example,
		// 720 px with 10 px margins gives (720 - 60) / 3 = 220 px, used for both the tile width
		// and the square icon.
		itemWidth = (displayMetrics.widthPixels - itemDescMargin * 3 * 2) / 3;
	}

	public View getView() {
		return root;
	}

	public void setViewMoreClickListener(
			ContentViewController.ViewMoreClickListener viewMoreClickListener) {
		this.viewMoreClickListener = viewMoreClickListener;
	}

	public void setViewAppClickListener(ContentViewController.ViewAppClickListener viewAppClickListener) {
		this.viewAppClickListener = viewAppClickListener;
	}

	private class Adapter extends BaseAdapter {
		/**
		 * Fixed for the adapter's lifetime; this list is never rebound to new data.
		 */
		final PortalAll portalAll;
		final LayoutInflater inflater;
		final ZhiyueScopedImageFetcher imageFetcher;

		public Adapter(PortalAll portalAll, LayoutInflater inflater,
				ZhiyueScopedImageFetcher imageFetcher) {
			this.portalAll = portalAll;
			this.inflater = inflater;
			this.imageFetcher = imageFetcher;
		}

		@Override
		public int getCount() {
			// A null PortalAll shows an empty list.
			return portalAll == null ? 0 : portalAll.size();
		}

		@Override
		public Object getItem(int position) {
			return portalAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder kept in the tag already has its three tiles sized, so
			// only the data is rebound.
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null) {
				view = createView();
			}
			viewHolder = (ViewHolder) view.getTag();
			PortalAllItem portalAllItem = portalAll.get(position);
			setView(portalAllItem, viewHolder);
			return view;
		}

		private void setView(PortalAllItem portalAllItem, ViewHolder viewHolder) {
			final String name = portalAllItem.getName();
			viewHolder.categoryName.setText(name);
			// A new listener is set on each bind and captures this row's name, so a recycled
			// header reports the category it now shows.
			viewHolder.header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (viewMoreClickListener != null) {
						viewMoreClickListener.onClickListener(name);
					}
				}
			});

			// Only the first three apps of a category appear here. With fewer apps, the remaining
			// tiles are hidden but still occupy their space.
			setApp(portalAllItem, 0, viewHolder.leftApp);
			setApp(portalAllItem, 1, viewHolder.midApp);
			setApp(portalAllItem, 2, viewHolder.rightApp);
		}

		private void setApp(PortalAllItem portalAllItem, int index,
				AppDescView appView) {
			AppDescView.setData(portalAllItem, index, appView, imageFetcher,
					viewAppClickListener);
		}

		private View createView() {
			View root = inflater.inflate(R.layout.mommy_favorite_item_all, null);
			ViewHolder viewHolder = new ViewHolder(root);
			root.setTag(viewHolder);
			return root;
		}

		private class ViewHolder {
			final View header;
			final TextView categoryName;
			final View more;
			final AppDescView leftApp;
			final AppDescView midApp;
			final AppDescView rightApp;

			/**
			 * Sizing is done once when the row is created because every tile shares the same
			 * width; rebinding does not change it.
			 */
			public ViewHolder(View root) {
				header = root.findViewById(R.id.header);
				categoryName = (TextView) root.findViewById(R.id.category_name);
				more = root.findViewById(R.id.more);
				leftApp = new AppDescView(root.findViewById(R.id.app_left));
				leftApp.setWidth(itemWidth);
				leftApp.setIconLayout(itemWidth, itemWidth);
				midApp = new AppDescView(root.findViewById(R.id.app_mid));
				midApp.setWidth(itemWidth);
				midApp.setIconLayout(itemWidth, itemWidth);
				rightApp = new AppDescView(root.findViewById(R.id.app_right));
				rightApp.setWidth(itemWidth);
				rightApp.setIconLayout(itemWidth, itemWidth);
			}
		}
	}
}
