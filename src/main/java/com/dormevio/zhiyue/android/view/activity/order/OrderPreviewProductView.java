package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.List;
import java.util.TreeMap;

/**
 * The products of an order preview (lay_preview_products of the host): one row per product with
 * its picture, name, price, description and the count the buyer takes; the cart holds the products
 * taken (a count above 0).
 */
public class OrderPreviewProductView {

	/**
	 * A product in the cart with how many the buyer takes.
	 */
	public static class ShopCartItem {
		final OrderProductMeta orderProductMeta;
		final Integer productCount;

		public ShopCartItem(OrderProductMeta orderProductMeta, Integer productCount) {
			this.orderProductMeta = orderProductMeta;
			this.productCount = productCount;
		}

		public OrderProductMeta getOrderProductMeta() {
			return orderProductMeta;
		}

		public Integer getProductCount() {
			return productCount;
		}
	}

	final Activity activity;
	final boolean needProduct;
	final boolean canEdit;
	/**
	 * Keyed and sorted by product id. Only counts above 0 are held, because a count of 0 removes
	 * the entry.
	 */
	final TreeMap<String, ShopCartItem> shopCart = new TreeMap<String, ShopCartItem>();
	OrderPreviewShopCartView cartView;

	public OrderPreviewProductView(Activity activity, boolean needProduct, boolean canEdit) {
		this.activity = activity;
		this.needProduct = needProduct;
		this.canEdit = canEdit;
	}

	/**
	 * Shows the products, each with the count the buyer takes (a tap on it shows its details);
	 * none (null) hides the list. The cart starts empty.
	 */
	public void initView(List<OrderProductMeta> products) {
		LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_preview_products);
		// The images of the old rows are released before the rows are dropped.
		recycleView();
		root.removeAllViews();
		shopCart.clear();
		if (!needProduct || products == null || products.isEmpty()) {
			root.setVisibility(View.GONE);
			return;
		}
		root.setVisibility(View.VISIBLE);
		// Thumbnails are fetched as a 75 dp square.
		int size = DensityUtil.dp2px(activity, 75);
		for (final OrderProductMeta product : products) {
			View row = activity.getLayoutInflater().inflate(R.layout.order_preview_product_item, root, false);
			((TextView) row.findViewById(R.id.text_product_name)).setText(product.getName());
			((TextView) row.findViewById(R.id.text_product_price)).setText(product.getPrice());
			((TextView) row.findViewById(R.id.text_product_desc)).setText(product.getDesc());
			if (StringUtils.isNotBlank(product.getImageId())) {
				((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher().loadImage(
						product.getImageId(), size, size, (ImageView) row.findViewById(R.id.product_small_img));
			}
			// The row's counter and the details dialog share this callback, so both change the
			// same cart entry.
			final IncreaseDecreaseCountView.CountViewCallback countCallback = new IncreaseDecreaseCountView.CountViewCallback() {
				@Override
				public void onCountChanged(int count) {
					if (count > 0) {
						// The entry is replaced with a new item, because ShopCartItem never
						// changes once built.
						shopCart.put(product.getId(), new ShopCartItem(product, count));
					} else {
						shopCart.remove(product.getId());
					}
					// This stays null until OrderPreviewShopCartView.initView links a cart view.
					if (cartView != null) {
						cartView.refresh();
					}
				}
			};
			((IncreaseDecreaseCountView) row.findViewById(R.id.count_manager)).setCallBack(countCallback);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopCartItem item = shopCart.get(product.getId());
					// The dialog opens with the count now in the cart, or 0 when the product is
					// not in it.
					OrderGoodDetailDialog.createDialog(activity, activity.getLayoutInflater(), product,
							item == null ? 0 : item.getProductCount(), countCallback);
				}
			});
			root.addView(row);
		}
	}

	public void recycleView() {
		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_preview_products));
	}

	/**
	 * The cart by product id.
	 */
	public TreeMap<String, ShopCartItem> getShopCartProductInfo() {
		return shopCart;
	}
}
