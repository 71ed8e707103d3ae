package com.dormevio.zhiyue.android.view.navigation.model.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;

/**
 * The views of one menu item and the column type of its clip.
 */
public class MenuAdapterViewHolder {
	public ImageView img;
	public TextView name;
	public BadgeRefresher badge;
	/**
	 * Set with the views for each row; a reused holder keeps its old value until it is set again.
	 */
	public ClipMeta.ColumnType dataType;
}
