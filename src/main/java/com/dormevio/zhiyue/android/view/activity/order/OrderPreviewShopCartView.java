package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;

/**
 * The cart of an order preview, over the products the buyer takes in its product view.
 */
public class OrderPreviewShopCartView {
	final Activity activity;
	final boolean needShopCart;
	OrderPreviewProductView productView;

	public OrderPreviewShopCartView(Activity activity, boolean needShopCart) {
		this.activity = activity;
		this.needShopCart = needShopCart;
	}

	public void initView(OrderPreviewProductView productView) {
		this.productView = productView;
	}
}
