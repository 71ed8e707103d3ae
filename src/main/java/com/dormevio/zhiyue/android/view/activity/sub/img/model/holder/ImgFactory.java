/*
 * Builds the two holder kinds over the same photo_item layout: init fills the parts they share,
 * then each finds its number view.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * Makes the holders of an inflated photo_item: the grid's cell (badge hidden) and the strip's
 * thumbnail (number shown).
 */
public class ImgFactory {

	public static NumberHolder createNumber(View view) {
		NumberHolder holder = new NumberHolder();
		init(holder, view);
		holder.number = (TextView) view.findViewById(R.id.photo_number);
		return holder;
	}

	public static ComImgHolder createCom(View view) {
		ComImgHolder holder = new ComImgHolder();
		init(holder, view);
		holder.number = (TextView) view.findViewById(R.id.photo_number);
		// Only the strip's thumbnail forces the number visible; the grid cell keeps the visibility
		// the layout gives it.
		holder.number.setVisibility(View.VISIBLE);
		return holder;
	}

	private static void init(BaseImgHolder holder, View view) {
		holder.setItem(view.findViewById(R.id.photo_item));
		holder.setImg((ImageView) view.findViewById(R.id.photo_img));
	}
}
