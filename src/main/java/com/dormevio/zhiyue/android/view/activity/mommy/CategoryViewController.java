/*
 * Drives the row of category tabs: a leading tab for all categories followed by one tab per
 * category, each showing a name and a border that marks the selection. Tabs are built only once
 * category data is present. That data comes from the model's cached copy or from a local-first
 * loader, during which a progress bar shows. Selecting a tab highlights it and asks the content
 * controller to show either the full list or the chosen category. Tab position i maps to category
 * i - 1, so the root must hold exactly these tabs in this order.
 */
package com.dormevio.zhiyue.android.view.activity.mommy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.app.PortalAllItem;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.PortalAllLoader;

public class CategoryViewController {
	final Context context;
	final ViewGroup root;
	final ZhiyueModel zhiyuemodel;
	final LayoutInflater inflater;
	final ProgressBar loadingView;
	
	final ContentViewController contentViewController;  
	/**
	 * Null until the first successful load. It also serves as the flag that the tabs have been
	 * built.
	 */
	PortalAll apps;

	final int selectedFontColor;
	final int unSelectedFontColor;

	public CategoryViewController(ViewGroup root, ProgressBar loadingView,
			ZhiyueModel zhiyuemodel, LayoutInflater inflater,
			ContentViewController contentViewController) {
		this.context = root.getContext();
		this.root = root;
		this.loadingView = loadingView;
		this.zhiyuemodel = zhiyuemodel;
		this.inflater = inflater;
		this.contentViewController = contentViewController;
		this.selectedFontColor = context.getResources().getColor(
				R.color.mommy_favorite_category_font_select);
		this.unSelectedFontColor = context.getResources().getColor(
				R.color.mommy_favorite_category_font_cancel);
	}

	public void switchToAll() {
		// Index 0 is the leading tab that stands for every category. If the data is not loaded
		// yet, this triggers the load first.
		switchTo(0);
	}

	public void switchTo(String name) {
		// Does nothing before the data is loaded. Otherwise the first tab whose name matches is
		// selected and every other tab is deselected. With no match, selectIdx stays -1, all tabs
		// are deselected and the content is left unchanged.
		if (apps != null) {
			int selectIdx = -1;
			for (int i = 0; i < apps.size(); i++) {
				PortalAllItem portalAllItem = apps.get(i);
				if (StringUtils.equals(portalAllItem.getName(), name)) {
					// Offset by one because tab 0 is the leading tab. For example, the third
					// category (i = 2) is tab 3.
					switchTo(i + 1);
					selectIdx = i + 1;
					break;
				}
			}
			int count = root.getChildCount();
			for (int i = 0; i < count; i++) {
				if (selectIdx == i) {
					continue;
				}
				View child = root.getChildAt(i);
				Object tag = child.getTag();
				if (tag == null || tag instanceof ViewHolder == false) {
					continue;
				}
				unSelectView(child);
			}
		}
	}

	private void switchTo(int idx) {
		if (apps == null) {
			// The load callback selects idx once the tabs exist.
			loadData(idx);
		} else {
			View child = root.getChildAt(idx);
			// selectView reports the tab's previous state, so tapping an already selected tab does
			// not switch the content again.
			boolean selected = selectView(child);
			if (!selected) {
				if (idx == 0) {
					contentViewController.switchToCategory(apps);
				} else {
					PortalAllItem portalAllItem = apps.get(idx - 1);
					contentViewController.switchToCategory(portalAllItem);
				}
			}
		}
	}

	private void fillCategory(PortalAll apps) {
		this.apps = apps;

		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		int width = application.getSystemManager().getDisplayMetrics().widthPixels;
		// Each tab gets an equal share of the width, counting the leading tab. For example, 720 px
		// with 4 categories gives 720 / 5 = 144 px per tab.
		width /= (apps.size() + 1);
		int height = application.getSystemManager().getDimensionPixelSize(
				R.dimen.mommy_favorite_category_height);

		// Added first so that child positions line up with apps.get(i - 1).
		root.addView(createCategoryItemView("全部", width, height));
		for (PortalAllItem portalAllItem : apps) {
			root.addView(createCategoryItemView(portalAllItem.getName(), width,
					height));
		}
	}

	private View createCategoryItemView(String name, int width, int height) {
		View view = inflater.inflate(R.layout.mommy_favorite_category_item,
				null);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.nameView.setText(name);
		view.setTag(viewHolder);
		// If the inflated view has no layout params, new ones are created with the computed size.
		// Otherwise the existing ones are resized in place.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(width, height);
			view.setLayoutParams(layoutParams);
		} else {
			layoutParams.width = width;
			layoutParams.height = height;
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clicked view's position among the root's children is the tab index passed to
				// switchTo, and the remaining tabs are cleared.
				int count = root.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = root.getChildAt(i);
					if (child == view) {
						switchTo(i);
					} else {
						Object tag = view.getTag();
						if (tag == null || tag instanceof ViewHolder == false) {
							continue;
						}
						unSelectView(child);
					}
				}
			}
		});

		return view;
	}

	private boolean selectView(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Returns the state before the call, so false means this tab has just become selected.
		boolean oldSelected = viewHolder.selected;
		if (!oldSelected) {
			viewHolder.activeView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setTextColor(selectedFontColor);
			viewHolder.selected = true;
		}
		return oldSelected;
	}

	private void unSelectView(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Only touches the views when the tab is currently selected, so repeated calls are
		// harmless.
		if (viewHolder.selected) {
			viewHolder.activeView.setVisibility(View.GONE);
			viewHolder.nameView.setTextColor(unSelectedFontColor);
			viewHolder.selected = false;
		}
	}

	private void loadData(final int idx) {
		PortalAllLoader.Callback callback = new PortalAllLoader.Callback() {
			@Override
			public void onBegin() {
				loadingView.setVisibility(View.VISIBLE);
			}
			@Override
			public void handle(PortalAll apps, Exception e) {
				loadingView.setVisibility(View.GONE);
				// A thrown error and a null result both count as failure. In that case the tabs
				// stay unbuilt and apps stays null, so a later switch tries the load again.
				if (e == null && apps != null) {
					fillCategory(apps);
					switchTo(idx);
				} else {
					Notice.notice(context, "加载失败");
				}
			}
		};

		PortalAll portalAll = zhiyuemodel.getPortalAppsManager().getPortalAll();
		// A cached PortalAll is handled synchronously. onBegin is not called on that path, so the
		// progress bar is never shown for it.
		if (portalAll == null) {
			PortalAllLoader portalAllLoader = new PortalAllLoader(zhiyuemodel,
					ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
			portalAllLoader.setCallback(callback).execute();
		} else {
			callback.handle(portalAll, null);
		}
	}

	private class ViewHolder {
		final View root;
		final TextView nameView;
		final View activeView;
		boolean selected;

		private ViewHolder(View root) {
			this.root = root;
			nameView = (TextView) root.findViewById(R.id.name);
			activeView = root.findViewById(R.id.border);
			selected = false;
		}
	}
}
