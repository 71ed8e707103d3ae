/*
 * Mutable holder that gathers what a menu adapter needs to build its items: the Android context
 * and inflater, the menu action callback, the scoped image fetcher, grouped resource ids, item and
 * image sizes, an app counts manager, the app model and a cue size. There is only the default
 * constructor, so every reference field is null, cueSize is 0 and forceDefaultIm is false until
 * the matching setter runs. Callers must fill the fields they read before use.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

import android.content.Context;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

public class MenuAdapterContext {

	private Context context;
	private IMenuAction menuAction;
	private ZhiyueScopedImageFetcher imageFetcher;
	private LayoutInflater inflater;

	private ItemResIds resIds;
	private ItemImgResIds imgResIds;
	private ItemBgResIds bgResIds;
	/**
	 * itemSize and imgSize share the ItemSize type but are separate fields with separate
	 * accessors, so setting one leaves the other unchanged.
	 */
	private ItemSize itemSize;
	private ItemSize imgSize;
	/**
	 * Explicitly starts false; only setForceDefaultIm changes it.
	 */
	private boolean forceDefaultIm = false;

	private AppCountsManager appCountsManager;

	/**
	 * Plain int with no range check in its setter; reads as 0 until set.
	 */
	private int cueSize;
	private ZhiyueModel zhiyueModel;

	/**
	 * Getters return the stored reference as is, or null when the setter was never called.
	 */
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public IMenuAction getMenuAction() {
		return menuAction;
	}

	public void setMenuAction(IMenuAction menuAction) {
		this.menuAction = menuAction;
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void setImageFetcher(ZhiyueScopedImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public ItemResIds getResIds() {
		return resIds;
	}

	public void setResIds(ItemResIds resIds) {
		this.resIds = resIds;
	}

	public ItemImgResIds getImgResIds() {
		return imgResIds;
	}

	public void setImgResIds(ItemImgResIds imgResIds) {
		this.imgResIds = imgResIds;
	}

	public ItemBgResIds getBgResIds() {
		return bgResIds;
	}

	public void setBgResIds(ItemBgResIds bgResIds) {
		this.bgResIds = bgResIds;
	}

	public ItemSize getItemSize() {
		return itemSize;
	}

	public void setItemSize(ItemSize itemSize) {
		this.itemSize = itemSize;
	}

	public ItemSize getImgSize() {
		return imgSize;
	}

	public void setImgSize(ItemSize imgSize) {
		this.imgSize = imgSize;
	}

	public boolean isForceDefaultIm() {
		return forceDefaultIm;
	}

	public void setForceDefaultIm(boolean forceDefaultIm) {
		this.forceDefaultIm = forceDefaultIm;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public void setAppCountsManager(AppCountsManager appCountsManager) {
		this.appCountsManager = appCountsManager;
	}

	public int getCueSize() {
		return cueSize;
	}

	public void setCueSize(int cueSize) {
		this.cueSize = cueSize;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public void setZhiyueModel(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

}
