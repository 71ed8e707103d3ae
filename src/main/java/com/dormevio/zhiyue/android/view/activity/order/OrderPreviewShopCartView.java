package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewProductView.ShopCartItem;

/**
 * The cart of an order preview (lay_shop_cart of the host), over the products the buyer takes in
 * its product view: their count and amount, shown while the cart holds any.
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
		// This links back so every count change in the product view refreshes this cart.
		productView.cartView = this;
		refresh();
	}

	void refresh() {
		int count = 0;
		double amount = 0;
		for (ShopCartItem item : productView.getShopCartProductInfo().values()) {
			// For example, 2 at 3.50 and 1 at 1.25 give count 3 and amount "8.25".
			count += item.getProductCount();
			amount += item.getProductCount() * item.getOrderProductMeta().getDoublePrice();
		}
		// The text is set even while the cart is hidden, so it is current when the cart shows.
		activity.findViewById(R.id.lay_shop_cart).setVisibility(needShopCart && count > 0 ? View.VISIBLE : View.GONE);
		((TextView) activity.findViewById(R.id.text_shop_cart)).setText(String.format(
				activity.getString(R.string.order_shop_cart), count, String.format("%.2f", amount)));
	}
}
